/*
 * Holds endpoint strings, and callers build request URLs by joining a base constant with ids,
 * query values and the suffix constants. A base ending in "/" expects a path id, one ending in "="
 * expects a value, and the rest are complete. Path versions v1, v2 and v3 are mixed, so each
 * constant must be used exactly as given.
 */
package com.valdedex.masjidku.staticvariable;

public class WebService {

    public static final String masjidku = "https://www.mosque-portal.example/";

    public static final String listMasjid = "https://dashboard.mosque-portal.example/v2/mosques";
    /**
     * Ends in query=, so the term goes straight after it. City filtering and sorting then come
     * from suffixMasjidKota.
     */
    public static final String listMasjidKota = "https://dashboard.mosque-portal.example/v2/mosques?query=";

    /**
     * Same mosque list paths as the two above, but under v3.
     */
    public static final String listMasjidToken = "https://dashboard.mosque-portal.example/v3/mosques";
    public static final String listMasjidTokenKota = "https://dashboard.mosque-portal.example/v3/mosques?query=";

    /**
     * The mosque_ids list is fixed in the query string. The public feed constants below repeat the
     * same list, so changing it means editing each of them.
     */
    public static final String listPublicMasjid = "https://www.mosque-portal.example/v1/publicmosques?mosque_ids=11,38,42,43";
    public static final String listPublicArtikel = "https://www.mosque-portal.example/v1/publicarticles?mosque_ids=11,38,42,43";

    public static final String checkUser = "https://dashboard.mosque-portal.example/v2/usercheck";
    /**
     * The share constants end in id=, so an item id is appended directly.
     */
    public static final String shareKegiatan = "https://articles.mosque-portal.example/kegiatan-item.php?id=";
    public static final String shareArtikel = "https://articles.mosque-portal.example/articles-item.php?id=";
    public static final String shareInfaq = "https://articles.mosque-portal.example/infaq-item.php?id=";

    public static final String listKota = "https://dashboard.mosque-portal.example/v1/cities";
    public static final String listKotaMasjid = "https://dashboard.mosque-portal.example/v1/listcitiesmosque";
    /**
     * Starts with &, so it can only follow a URL that already has a query, such as listMasjidKota
     * plus a term. It filters by city and sorts by name, descending.
     */
    public static final String suffixMasjidKota = "&query_criteria=city&sort=name&sort_direction=desc";
    /**
     * Use suffixPage after a bare path and suffixAmpPage after one that already has ?, e.g.
     * listKota + suffixPage + 3 versus listMasjidKota + term + suffixAmpPage + 3.
     */
    public static final String suffixPage="?page=";
    public static final String suffixAmpPage="&page=";
    /**
     * Path suffixes starting with / go after an id-ending base.
     */
    public static final String suffixDonation="/donations";
    public static final String suffixFollower="/followers";
    public static final String suffixFollowerId="/followers/4";

    /**
     * Starts with ?, so it follows a bare path. Here mosque_id is singular, while the lists below
     * take mosque_ids.
     */
    public static final String suffixIdMasjid= "?mosque_id=";
    /**
     * Detail bases end in /, so the record id becomes the last path segment.
     */
    public static final String detailMasjid = "https://dashboard.mosque-portal.example/v1/publicmosques/";
    /**
     * These lists end in mosque_ids=, so one id or a comma-separated list, as in listPublicMasjid,
     * follows.
     */
    public static final String listPastActivity = "https://dashboard.mosque-portal.example/v1/publicpastactivities?mosque_ids=";
    public static final String listUpcomingActivity = "https://dashboard.mosque-portal.example/v1/publicupcomingactivities?mosque_ids=";
    public static final String listInfaqMasjid = "https://dashboard.mosque-portal.example/v1/publiccampaigns?mosque_ids=";

    public static final String detailKegiatan = "https://dashboard.mosque-portal.example/v1/publicactivities/";
    public static final String detailInfaq = "https://dashboard.mosque-portal.example/v1/publiccampaigns/";
    public static final String detailArtikel = "https://dashboard.mosque-portal.example/v1/publicarticles/";
    public static final String detailGaleri = "https://dashboard.mosque-portal.example/v1/publicgalleries/";

    public static final String listSemuaKegiatan="https://dashboard.mosque-portal.example/v1/allactivities";
    public static final String listSemuaArtikel="https://dashboard.mosque-portal.example/v1/allarticles";
    public static final String listSemuaInfaq="https://dashboard.mosque-portal.example/v1/allcampaigns";

    /**
     * Venue search with a category id and a 1000 m radius already in the query, so further
     * parameters such as a location go after an &.
     */
    public static final String foursquareUrl ="https://api.foursquare.com/v2/venues/search?client_id=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET&categoryId=4bf58dd8d48988d138941735&radius=1000";

    public static final String faq = "https://articles.mosque-portal.example/faq.php";
    public static final String toc = "https://articles.mosque-portal.example/term_of_conditions.php";

    /**
     * Account endpoints: all but lupaPassword sit under v2, and lupaPassword has no version
     * segment.
     */
    public static final String registerGoogle = "https://dashboard.mosque-portal.example/v2/registerexternalaccount";

    public static final String register = "https://dashboard.mosque-portal.example/v2/members";
    public static final String refreshToken = "https://dashboard.mosque-portal.example/v2/token";

    public static final String login = "https://dashboard.mosque-portal.example/v2/login";
    public static final String lupaPassword = "https://dashboard.mosque-portal.example/forgotpassword";

    public static final String listFollowedMasjid = "https://dashboard.mosque-portal.example/v2/followedmosques";
    /**
     * followMasjid and unfollowMasjid hold the same string, so nothing in the URL tells the two
     * actions apart. A mosque id goes after the slash.
     */
    public static final String followMasjid = "https://dashboard.mosque-portal.example/v2/mosques/";
    public static final String unfollowMasjid = "https://dashboard.mosque-portal.example/v2/mosques/";
    public static final String listRekeningMasjid = "https://dashboard.mosque-portal.example/v1/publicbankaccount?mosque_ids=";
    /**
     * Ends in /, so a campaign id follows.
     */
    public static final String requestVaid="https://dashboard.mosque-portal.example/v1/campaigns/";

    public static final String listFollowedPastActivity = "https://dashboard.mosque-portal.example/v1/followedpastactivities";
    public static final String listFollowedUpcomingActivity = "https://dashboard.mosque-portal.example/v1/followedupcomingactivities";

    /**
     * The domain parameter limits this feed to articles and galleries, and mosque ids go at the
     * end.
     */
    public static final String listArtikelMasjid = "https://dashboard.mosque-portal.example/v3/publicfeeds?domain=articles,galleries&mosque_ids=";

    public static final String listFollowedArtikel = "https://dashboard.mosque-portal.example/v1/followedarticles";

    public static final String listFollowedKegiatan = "https://dashboard.mosque-portal.example/v1/activities/followed";
    public static final String listKegiatanByFollowedMasjid = "https://dashboard.mosque-portal.example/v1/activitiesbymosquesfollowed";

    public static final String listInfaqAnda = "https://dashboard.mosque-portal.example/v1/donations";

    /**
     * Admin lists fix queryCriteria to mosque_id, so the appended query value is a mosque id.
     */
    public static final String listAdminArtikel = "https://dashboard.mosque-portal.example/v1/listarticles?queryCriteria=mosque_id&query=";
    public static final String listAdminKegiatanPast = "https://dashboard.mosque-portal.example/v1/listpastactivities?queryCriteria=mosque_id&query=";
    public static final String listAdminKegiatanUpcoming = "https://dashboard.mosque-portal.example/v1/listupcomingactivities?queryCriteria=mosque_id&query=";

    public static final String laporkanKonten = "https://dashboard.mosque-portal.example/public/v1/sendreports";
    public static final String rekomendasikanMasjid = "https://dashboard.mosque-portal.example/v1/sendmosquerecomendations";
    public static final String followRekomendasiMasjid = "https://dashboard.mosque-portal.example/v2/mosquessuggestion";
    public static final String isFollowMasjid = "https://dashboard.mosque-portal.example/v2/isfollowingmosque?mosque_ids=";
    /**
     * The create endpoints end in singular mosque_id=, unlike isFollowMasjid above.
     */
    public static final String tambahArtikel = "https://dashboard.mosque-portal.example/v1/createarticle?mosque_id=";
    public static final String tambahKegiatan = "https://dashboard.mosque-portal.example/v1/createactivity?mosque_id=";

    /**
     * Update bases end in /, so the article or activity id is appended.
     */
    public static final String updateArtikel = "https://dashboard.mosque-portal.example/v1/updatearticle/";
    public static final String updateKegiatan = "https://dashboard.mosque-portal.example/v1/updateactivity/";

    /**
     * The domain parameter picks the content types. Public variants add the fixed mosque_ids list
     * and plain feeds carry a query too, so paging after any of them uses suffixAmpPage.
     */
    public static final String feedArtikel = "https://dashboard.mosque-portal.example/v3/feeds?domain=articles,galleries";
    public static final String publicFeedArtikel = "https://dashboard.mosque-portal.example/v3/publicfeeds?domain=articles,galleries&mosque_ids=11,38,42,43";
    public static final String feedKegiatan = "https://dashboard.mosque-portal.example/v3/feeds?domain=activities";
    public static final String publicFeedKegiatan = "https://dashboard.mosque-portal.example/v3/publicfeeds?domain=activities&mosque_ids=11,38,42,43";
    public static final String feedInfaq = "https://dashboard.mosque-portal.example/v3/feeds?domain=campaigns";
    public static final String publicFeedInfaq = "https://dashboard.mosque-portal.example/v3/publicfeeds?domain=campaigns&mosque_ids=11,38,42,43";
    public static final String feed = "https://dashboard.mosque-portal.example/v3/feeds?domain=articles,galleries,activities,campaigns";
    public static final String publicFeed = "https://dashboard.mosque-portal.example/v3/publicfeeds?domain=articles,galleries,activities,campaigns&mosque_ids=11,38,42,43";

    public static final String checkAdmin = "https://dashboard.mosque-portal.example/v1/checkadmin";
    /**
     * Same pairing as followMasjid and unfollowMasjid: one string serves both actions, with an
     * activity id appended.
     */
    public static final String followKegiatan = "https://dashboard.mosque-portal.example/v1/activities/";
    public static final String unfollowKegiatan = "https://dashboard.mosque-portal.example/v1/activities/";

    public static final String listNotifikasi = "https://dashboard.mosque-portal.example/v2/notifications";
    public static final String setNotifikasi = "https://dashboard.mosque-portal.example/v1/setnotifications?set=";

    /**
     * Delete bases also take the item id after the slash.
     */
    public static final String deleteArtikel = "https://dashboard.mosque-portal.example/v1/deletearticle/";
    public static final String deleteKegiatan = "https://dashboard.mosque-portal.example/v1/deleteactivity/";

    public static final String followManyMosque = "https://dashboard.mosque-portal.example/v2/followingmosques";

    public static final String listArtikelTerkait = "https://dashboard.mosque-portal.example/v1/anotherarticles";
}
