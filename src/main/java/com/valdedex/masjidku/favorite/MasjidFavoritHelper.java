/*
 * Keeps the followed mosques as a name-sorted list of items, loaded once from TinyDB under the
 * "MasjidFavorit" key and saved back in full after every add or remove. The constructor fills
 * arrayList. The mutating methods change that list in place, copy it into the stored Mosques
 * object, and save it. The single-item add and remove methods also show a short toast.
 * addArrayFavorite also keeps a plain id list under "favorit", which getFavorit reads back, while
 * isFavorite and refreshFavorites compare items against arrayList by id.
 */
package com.valdedex.masjidku.favorite;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.model.mosque.Data;
import com.valdedex.masjidku.model.mosque.Item;
import com.valdedex.masjidku.model.mosque.Mosques;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

public class MasjidFavoritHelper
{
    Context context;
    TinyDB tinyDB;
    /**
     * Working list of followed items, kept sorted by name; each mutating method passes it to
     * mosques with setItems before saving.
     */
    ArrayList<Item> arrayList = new ArrayList<>();
    Mosques mosques;

    public MasjidFavoritHelper(Context context)
    {
        this.context = context;
        tinyDB = new TinyDB(context);
        mosques = tinyDB.getObject("MasjidFavorit", Mosques.class);

        // A stored object with no Data gets an empty one so later getData() calls do not return
        // null; with nothing stored a fresh Mosques is built and arrayList stays the empty list it
        // started as.
        if(mosques != null)
        {
            if(mosques.getData() == null)
            {
                mosques.setData(new Data());
            }
            arrayList = mosques.getData().getItems();
        }
        else
        {
            mosques = new Mosques();
            mosques.setData(new Data());
        }
    }

    public void addFavorite(Item item)
    {
        // No duplicate check: adding an item that is already followed stores it a second time, and
        // the whole Mosques object is saved, not just the new item.
        arrayList.add(item);
        Collections.sort(arrayList, Item.COMPARE_BY_NAME);
        mosques.getData().setItems(arrayList);
        tinyDB.putObject("MasjidFavorit", mosques);
        Toast.makeText(context, "Berhasil follow "+item.getName(), Toast.LENGTH_SHORT).show();
    }

    public void addFavorite(int id, String nama)
    {
        // Builds a minimal item from id and name with setMasjid, then follows the same add, sort
        // and save path as addFavorite(Item).
        Item item = setMasjid(id, nama);
        arrayList.add(item);
        Collections.sort(arrayList, Item.COMPARE_BY_NAME);
        mosques.getData().setItems(arrayList);
        tinyDB.putObject("MasjidFavorit", mosques);
        Toast.makeText(context, "Berhasil follow "+nama, Toast.LENGTH_SHORT).show();
    }

    public void addArrayFavorite(ArrayList<Item> item)
    {
        ArrayList<Integer> idMasjidFavorit = new ArrayList<>();
        // Incoming items go after the existing favourites, and the TreeSet keeps the first item it
        // sees per id, so on a clash the stored entry wins: stored id 5 "A" plus incoming id 5 "B"
        // keeps "A". Ids must be non-null, because COMPARE_BY_ID calls compareTo on them.
        arrayList.addAll(item);
        // drop duplicates by id
        Set<Item> allItems = new TreeSet<Item>( COMPARE_BY_ID);
        allItems.addAll(arrayList);
        arrayList.clear();
        arrayList.addAll(allItems);
        // The TreeSet leaves items in id order, so they are re-sorted by name before saving.
        Collections.sort(arrayList, Item.COMPARE_BY_NAME);

        for(int i = 0; i < arrayList.size(); i++)
        {
            idMasjidFavorit.add(arrayList.get(i).getId());
        }
        mosques.getData().setItems(arrayList);
        tinyDB.putObject("MasjidFavorit", mosques);
        // Also saves the bare id list under "favorit", which is what getFavorit returns.
        tinyDB.putListInt("favorit", idMasjidFavorit, context);
        Log.i("idMasjidFavorit", "" + tinyDB.getListInt("favorit", context).toString());
    }

    public void removeFavorite(Item item)
    {
        for (Item i : getArrayList())
        {
            // Matches either the same Integer object or equal id values; the loop stops at the
            // first match, which also avoids changing arrayList while still iterating it, since
            // getArrayList returns that same list.
            if(i.getId() == item.getId() || (i.getId() != null && i.getId().equals(item.getId())))
            {
                arrayList.remove(i);
                break;
            }
        }

        if(arrayList.size() == 0)
        {
            tinyDB.remove("is_pilih_masjid");
        }
        Collections.sort(arrayList, Item.COMPARE_BY_NAME);
        mosques.getData().setItems(arrayList);
        // The saved total is set to the remaining count so it matches the items list.
        mosques.getData().setTotal(arrayList.size());
        tinyDB.putObject("MasjidFavorit", mosques);
        Toast.makeText(context, "Berhasil unfollow "+item.getName(), Toast.LENGTH_SHORT).show();
    }

    public void removeFavoriteId(int id, String name)
    {
        for (Item i : getArrayList())
        {
            // The boxed id is unboxed for this int comparison, so every stored item needs a
            // non-null id.
            if(i.getId() == id)
            {
                arrayList.remove(i);
                break;
            }
        }

        if(arrayList.size() == 0)
        {
            tinyDB.remove("is_pilih_masjid");
        }
        Collections.sort(arrayList, Item.COMPARE_BY_NAME);
        mosques.getData().setItems(arrayList);
        mosques.getData().setTotal(arrayList.size());
        tinyDB.putObject("MasjidFavorit", mosques);
        Toast.makeText(context, "Berhasil unfollow "+name, Toast.LENGTH_SHORT).show();
    }

    public ArrayList<Item> getArrayList()
    {
        return arrayList;
    }

    /**
     * Reads the id list that addArrayFavorite saved under "favorit" from TinyDB on each call, not
     * from arrayList.
     */
    public ArrayList<Integer> getFavorit()
    {
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList = tinyDB.getListInt("favorit", context);
        return arrayList;
    }

    /**
     * Linear scan over arrayList using the same id match as removeFavorite.
     */
    public boolean isFavorite(Item item)
    {
        for(Item i: getArrayList())
        {
            if(i.getId() == item.getId() || (i.getId() != null && i.getId().equals(item.getId())))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks each item of the given list as followed exactly when its id appears among the
     * favourites: every flag is cleared first, then each favourite is compared with each item, so
     * the cost grows with the product of both list sizes.
     */
    public void refreshFavorites(ArrayList<Item> arrayList)
    {
        ArrayList<Item> favorite = getArrayList();
        for (int i=0; i < arrayList.size(); i++)
        {
            arrayList.get(i).setFollowed(false);
        }

        for (int i = 0; i < favorite.size(); i++) {
            for (int j = 0; j < arrayList.size(); j++) {
                int id1=favorite.get(i).getId();
                int id2=arrayList.get(j).getId();
                if(id1==id2){
                    arrayList.get(j).setFollowed(true);
                }
            }
        }
    }

    /**
     * Builds an item carrying only the given id and name; the other fields get fixed constants,
     * empty strings or null, and followers is set to 1.
     */
    public Item setMasjid(int id, String nama)
    {
        Item item = new Item();
        item.setId(id);
        item.setName(nama);
        item.setAddress("");
        item.setCityId(17);
        item.setPhone("");
        item.setDescription("");
        item.setSummary("");
        item.setLongitude(null);
        item.setLatitude(null);
        item.setImagePath("");
        item.setAdminId(3);
        item.setStatus("1");
        item.setCreatedAt("2015-05-12 11:30:55");
        item.setUpdatedAt("2015-06-17 21:40:50");
        item.setDonationType("0");
        item.setBankName(null);
        item.setBankAccountHolder(null);
        item.setBankAccountNumber(null);
        item.setAdminName("");
        item.setCityName("");
        item.setFollowers(1);

        return item;
    }

    /**
     * Orders items by ascending id; addArrayFavorite uses it to drop duplicates.
     */
    public static Comparator<Item> COMPARE_BY_ID = new Comparator<Item>() {
        @Override
        public int compare(Item one, Item other) {
            return one.getId().compareTo(other.getId());
        }
    };
}
