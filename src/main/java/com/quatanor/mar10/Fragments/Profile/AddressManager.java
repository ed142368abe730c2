/*
 * Keeps a list of Address objects as one string in the private SharedPreferences file
 * address_manager, under the key addresses. Each address is serialized with Address.getString, and
 * the entries are joined by SPLITTER. Every change is a read-modify-write: it loads the whole list
 * with getAddresses, edits it in memory, rebuilds the string and saves it with apply, which writes
 * in the background.
 */
package com.quatanor.mar10.Fragments.Profile;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public class AddressManager {

    private static final String SPLITTER = "add__w_split__w_ress";


    public static void InsertAddress(Context context, Address address) {
        ArrayList<Address> addresses = getAddresses(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("address_manager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        addresses.add(address);
        String data = "";
        for (Address ad : addresses) {
            data += ad.getString();
            // Adds the separator after every entry but the last. indexOf compares by identity
            // because Address does not override equals, and each object in this list is distinct.
            if (addresses.indexOf(ad) != addresses.size() - 1)
                data += SPLITTER;
        }


        editor.putString("addresses", data);

        editor.apply();
    }


    /**
     * Matches entries by comparing serialized strings. Every stored entry identical to oldData in
     * all four fields, id included, is replaced in place by newData. If none match, the list is
     * saved back unchanged.
     */
    public static void UpdateAddress(Context context, Address oldData, Address newData) {

        ArrayList<Address> addresses = getAddresses(context);
        ArrayList<String> strings = new ArrayList<>();


        for (int i =0;i<addresses.size();i++){

            if (!addresses.get(i).getString().equals(oldData.getString())){

                strings.add(addresses.get(i).getString());

            }
            else {

                strings.add(newData.getString());

            }
        }




        String data = "";
        for (int i = 0; i<strings.size();i++) {
            data += strings.get(i);
            if (i != strings.size() - 1)
                data += SPLITTER;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("address_manager", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("addresses", data);

        editor.apply();

    }


    public static ArrayList<Address> getAddresses(Context context) {
        ArrayList<Address> addresses = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("address_manager", Context.MODE_PRIVATE);
        String data = sharedPreferences.getString("addresses", "");
        // A missing key, an empty string and a value that is only the separator all mean no
        // addresses.
        if (data.equals("") || data.equals(SPLITTER))
            return addresses;
        ArrayList<String> addresses_string = new ArrayList<>();
        // String.split drops trailing empty strings, so a stored value ending with the separator
        // yields no empty entry to parse.
        addresses_string.addAll(Arrays.asList(data.split(SPLITTER)));
        for (String s : addresses_string) {
            addresses.add(Address.getAddress(s));
        }
        return addresses;
    }

    public static void DeleteAddress(Context context, int index) {
        // index counts positions in the order getAddresses returns.
        ArrayList<Address> addresses = getAddresses(context);
        // An index outside the list throws.
        addresses.remove(index);
        SharedPreferences sharedPreferences = context.getSharedPreferences("address_manager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String data = "";
        for (Address ad : addresses) {
            data += ad.getString();
            if (addresses.indexOf(ad.getString()) != addresses.size() - 1)
                data += SPLITTER;
        }
        editor.putString("addresses", data);
        editor.apply();
    }

    public static void Clear(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("address_manager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // getAddresses reads an empty string as no addresses.
        editor.putString("addresses", "");
        editor.apply();
    }
}
