/*
 * Drives a five-level browse whose lists come from the server, each fetched by level name and the
 * id of the item picked one level up. load runs off the main thread. Only when its query succeeds
 * does it post to the UI thread, which sets Shared.size to the new level, records that level's
 * parent id and title, and shows the list. itemClick goes one level below Shared.size, or opens
 * the product popup at the last level, while back reloads the level above from what was recorded.
 * The views and activity sit in static fields that onViewCreated sets, so every call acts on the
 * most recently created view.
 */
package com.quatanor.mar10.Fragments.Shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatanor.mar10.Activities.CurrentStores.CurrentStores;
import com.quatanor.mar10.Activities.NewMainActivity;
import com.quatanor.mar10.CustomToast;
import com.quatanor.mar10.Fragments.Home.FragmentHome;
import com.quatanor.mar10.R;
import com.quatanor.mar10.SQLConnection;
import com.quatanor.mar10.Shared;
import com.quatanor.mar10.Threader;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

// Main sections, then brands, then categories (stores), then sub-categories, then products.
public class FragmentShopping extends Fragment {

    /**
     * Each is set true on the UI thread once a level of that index has been shown, and nothing
     * here sets it back to false; volatile lets a check from another thread see that write.
     */
    public static volatile boolean finishedLoadingMainSections, finishedLoadingBrands, finishedLoadingCats, finishedLoadingSubCats;

    private static final String[] LEVELS = {"Sections", "Brands", "Categories", "SubCategories", "Products"};
    /**
     * Indexed by level: the parent id and title each level was last shown with, written only after
     * a load succeeds, so back can reload the level above exactly as it was.
     */
    private static final int[] parentIds = new int[LEVELS.length];
    private static final String[] titles = new String[LEVELS.length];

    private static NewMainActivity activity;
    private static RecyclerView recyclerView;
    private static TextView levelTitle;
    private static TextView empty;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopping, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Shared.FragmentLoaded = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (NewMainActivity) view.getContext();
        recyclerView = view.findViewById(R.id.shopping_list);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        levelTitle = view.findViewById(R.id.level_title);
        empty = view.findViewById(R.id.empty);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {back();}});
        view.findViewById(R.id.current_stores).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, CurrentStores.class));
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        Shared.size = 0;
        final String title = getString(R.string.shopping);
        Threader.Thread(new Runnable() {@Override public void run() {load(0, 0, title);}});
    }

    // Opens the clicked item's next level, or a product's popup, off the main thread.
    public static void itemClick(final int id, final String name) {
        Threader.Thread(new Runnable() {@Override public void run() {itemClickWithoutThread(id, name);}});
    }

    // The same as itemClick, on the calling thread.
    public static void itemClickWithoutThread(final int id, String name) {
        // At the products level, index 4 (LEVELS.length - 1), a click opens the product popup
        // instead of loading a deeper level.
        if (Shared.size == LEVELS.length - 1) {
            activity.runOnUiThread(new Runnable() {@Override public void run() {FragmentHome.showProductDialog(id);}});
        } else {
            load(Shared.size + 1, id, name);
        }
    }

    // Goes up one level.
    public static void back() {
        // From level 2, for example, this reloads level 1 with the parent id and title stored when
        // level 1 was shown; at level 0 the index is -1 and nothing happens.
        final int level = Shared.size - 1;
        if (level >= 0) {
            Threader.Thread(new Runnable() {@Override public void run() {load(level, parentIds[level], titles[level]);}});
        }
    }

    private static void load(final int level, final int parentId, final String title) {
        final SQLConnection connection = new SQLConnection();
        final ArrayList<ListItem> items = new ArrayList<>();
        try {
            // When the network is up, the bitwise | still runs ConnectWithFireBase even if a
            // server address is already stored, which loads this connection's driver and address.
            // The exception thrown here lands in the same catch as one from a null connection, and
            // both end in the connection toast.
            if (!(Shared.check_connection(activity) && (Shared.getConnectedToFireBase(activity) | connection.ConnectWithFireBase(activity)))) {
                throw new NullPointerException("no connection");
            }
            PreparedStatement statement = connection.connect().prepareStatement("EXEC forApp ?,?,' ',' ',' '");
            statement.setString(1, LEVELS[level]);
            statement.setInt(2, parentId);
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                String image_url;
                try {
                    // Column 3 is a path whose first character is dropped before the site prefix
                    // is added; a null path, or any other failure, falls back to the logo image.
                    image_url = "https://shop.example" + resultSet.getString(3).substring(1);
                } catch (Exception e) {
                    image_url = "https://shop.example/Images/logo.png";
                }
                ListItem item = new ListItem(resultSet.getString(2), image_url, resultSet.getInt(1), resultSet.getInt(4), resultSet.getString(5));
                item.setRatable(resultSet.getInt(7) == 1);
                // Column 6 is halved, so a stored 7 shows as 3.5 stars; column 7 equal to 1 marks
                // the item ratable.
                item.setRating(resultSet.getFloat(6) / 2.0f);
                items.add(item);
            }
            statement.close();
        } catch (SQLException e) {
            e.printStackTrace();
            // On failure the level, list and recorded parent ids stay as they were, because they
            // change only in the UI runnable below.
            return;
        } catch (NullPointerException e) {
            new CustomToast(activity.getString(R.string.please_check_your_internet_connection), activity).show(Gravity.FILL_VERTICAL);
            e.printStackTrace();
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Shared.size = level;
                parentIds[level] = parentId;
                titles[level] = title;
                levelTitle.setText(title);
                recyclerView.setAdapter(new ShoppingListAdapter(items, activity));
                empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                if (level == 0) {
                    finishedLoadingMainSections = true;
                } else if (level == 1) {
                    finishedLoadingBrands = true;
                } else if (level == 2) {
                    finishedLoadingCats = true;
                } else if (level == 3) {
                    finishedLoadingSubCats = true;
                }
            }
        });
    }
}
