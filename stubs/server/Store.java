package server;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend server: the data it keeps in memory. Loaded at start from the
 * seed file; field names here are the JSON keys of the seed and of the replies.
 */
class Store {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class City {
        int id;
        String name;
    }

    static class Mosque {
        int id, cityId, adminId, followers;
        String name, address, phone, description, imagePath, status, createdAt, updatedAt;
        String donationType, adminName;
        Double latitude, longitude;
    }

    static class BankAccount {
        int id, mosqueId;
        String bankName, bankAccountNumber, bankAccountHolder;
    }

    static class Member {
        int id, cityId;
        String email, name, phone, password, createdAt, notificationsSeenAt;
        boolean pushNotification = true;
        List<Integer> follows = new ArrayList<>(), activities = new ArrayList<>(), adminOf = new ArrayList<>();
    }

    static class Article {
        int id, mosqueId, viewed;
        String name, author, description, imagePath, status, createdAt, updatedAt;
    }

    static class Activity {
        int id, mosqueId, viewed;
        String name, description, address, contactPerson, contactNumber, date, time, repeat;
        String imagePath, status, createdAt, updatedAt;
    }

    static class Campaign {
        int id, mosqueId, viewed;
        String name, description, imagePath, createdAt, updatedAt, endDate, targetDonation;
        double donations;
    }

    static class Gallery {
        int id, mosqueId, viewed;
        String name, description, createdAt, updatedAt;
        List<String> images = new ArrayList<>();
    }

    static class Donation {
        int id, memberId, campaignId;
        String vaid, trxDate, amount;
    }

    List<City> cities = new ArrayList<>();
    List<Mosque> mosques = new ArrayList<>();
    List<BankAccount> bankAccounts = new ArrayList<>();
    List<Member> members = new ArrayList<>();
    List<Article> articles = new ArrayList<>();
    List<Activity> activities = new ArrayList<>();
    List<Campaign> campaigns = new ArrayList<>();
    List<Gallery> galleries = new ArrayList<>();
    List<Donation> donations = new ArrayList<>();
    /** Reports, mosque recommendations and push log-ins/outs, as sent. */
    List<Map<String, String>> reports = new ArrayList<>(), recommendations = new ArrayList<>(), pushRecords = new ArrayList<>();
    Map<String, Integer> tokens = new HashMap<>();
    /** Uploaded pictures by their path. */
    Map<String, byte[]> uploads = new HashMap<>();

    static Store load(String file) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(in, Store.class);
            s.resolveDates();
            return s;
        }
    }

    /** Seed dates may be written "today", "today+3" or "today-10 08:00:00", relative to the start. */
    static String resolve(String value) {
        if (value == null || !value.startsWith("today")) {
            return value;
        }
        String[] parts = value.split(" ", 2);
        String offset = parts[0].substring(5);
        LocalDate day = LocalDate.now().plusDays(offset.isEmpty() ? 0 : Integer.parseInt(offset.replace("+", "")));
        return parts.length > 1 ? day.format(DAY) + " " + parts[1] : day.format(DAY);
    }

    private void resolveDates() {
        for (Mosque m : mosques) { m.createdAt = resolve(m.createdAt); m.updatedAt = resolve(m.updatedAt); }
        for (Member m : members) { m.createdAt = resolve(m.createdAt); m.notificationsSeenAt = resolve(m.notificationsSeenAt); }
        for (Article a : articles) { a.createdAt = resolve(a.createdAt); a.updatedAt = resolve(a.updatedAt); }
        for (Activity a : activities) { a.createdAt = resolve(a.createdAt); a.updatedAt = resolve(a.updatedAt); a.date = resolve(a.date); }
        for (Campaign c : campaigns) { c.createdAt = resolve(c.createdAt); c.updatedAt = resolve(c.updatedAt); c.endDate = resolve(c.endDate); }
        for (Gallery g : galleries) { g.createdAt = resolve(g.createdAt); g.updatedAt = resolve(g.updatedAt); }
        for (Donation d : donations) { d.trxDate = resolve(d.trxDate); }
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    static String today() {
        return LocalDate.now().format(DAY);
    }

    /** The next day an activity takes place, today included; a one-off keeps its own date. */
    static String nextDate(Activity a) {
        LocalDate day = LocalDate.parse(a.date.substring(0, 10));
        LocalDate today = LocalDate.now();
        for (int n = 1; day.isBefore(today) && !"0".equals(a.repeat); n++) {
            LocalDate start = LocalDate.parse(a.date.substring(0, 10));
            day = "1".equals(a.repeat) ? start.plusDays(n) : "2".equals(a.repeat) ? start.plusWeeks(n) : start.plusMonths(n);
        }
        return day.format(DAY);
    }

    static boolean upcoming(Activity a) {
        return nextDate(a).compareTo(today()) >= 0;
    }

    static boolean past(Activity a) {
        return a.date.substring(0, 10).compareTo(today()) < 0;
    }

    /** Plain text of an HTML body, cut to a short lead. */
    static String summary(String html) {
        if (html == null) {
            return "";
        }
        String text = html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
        return text.length() > 150 ? text.substring(0, 150) + "..." : text;
    }

    City city(int id) {
        for (City c : cities) if (c.id == id) return c;
        return null;
    }

    Mosque mosque(int id) {
        for (Mosque m : mosques) if (m.id == id) return m;
        return null;
    }

    Member member(int id) {
        for (Member m : members) if (m.id == id) return m;
        return null;
    }

    Member memberByEmail(String email) {
        for (Member m : members) if (m.email.equalsIgnoreCase(email == null ? "" : email.trim())) return m;
        return null;
    }

    Article article(int id) {
        for (Article a : articles) if (a.id == id) return a;
        return null;
    }

    Activity activity(int id) {
        for (Activity a : activities) if (a.id == id) return a;
        return null;
    }

    Campaign campaign(int id) {
        for (Campaign c : campaigns) if (c.id == id) return c;
        return null;
    }

    Gallery gallery(int id) {
        for (Gallery g : galleries) if (g.id == id) return g;
        return null;
    }

    List<BankAccount> banks(int mosqueId) {
        List<BankAccount> list = new ArrayList<>();
        for (BankAccount b : bankAccounts) if (b.mosqueId == mosqueId) list.add(b);
        return list;
    }

    Donation donation(int memberId, int campaignId) {
        for (Donation d : donations) if (d.memberId == memberId && d.campaignId == campaignId) return d;
        return null;
    }

    /** True when an image path is one this store names or holds. */
    boolean hasImage(String path) {
        if (uploads.containsKey(path)) return true;
        for (Mosque m : mosques) if (path.equals(m.imagePath)) return true;
        for (Article a : articles) if (path.equals(a.imagePath)) return true;
        for (Activity a : activities) if (path.equals(a.imagePath)) return true;
        for (Campaign c : campaigns) if (path.equals(c.imagePath)) return true;
        for (Gallery g : galleries) if (g.images.contains(path)) return true;
        return false;
    }

    int nextId(List<?> list) {
        int max = 0;
        for (Object o : list) {
            try {
                max = Math.max(max, o.getClass().getDeclaredField("id").getInt(o));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return max + 1;
    }
}
