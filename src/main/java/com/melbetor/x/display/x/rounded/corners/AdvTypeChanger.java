/*
 * Downloads a short text for this app's package from ADV_SERVER_URL on a background thread, splits
 * it into a title, an image URL and a target package, and tells the AdvListener whether to show
 * that ad. Default SharedPreferences keep the last image URL, a shown counter and a per-package
 * clicked flag, so the decision carries across runs. setOnADVListener starts the thread, and
 * setAdvClicked flags the parsed package so later checks fail at once. Callbacks arrive on the
 * worker thread, not the main thread.
 */
package com.melbetor.x.display.x.rounded.corners;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches one ad description per app package and decides whether to offer it. The worker thread
 * starts when the listener is set.
 */
public class AdvTypeChanger {


    /**
     * Cap on how often the same image URL is offered; the counter restarts whenever the served
     * image URL changes.
     */
    public static int ADV_SHOWN_COUNT = 200;
    // Where the ad texts are served, one "<package>.txt" each.
    public static String ADV_SERVER_URL = "https://ads.example/adv/";

    private Context context;
    private static String EXTRA_IMAGE_URL = "image.url";
    private static String EXTRA_ADV_SHOWN_COUNT = "image.shown.count";

    /**
     * Filled in by the worker thread; setAdvClicked reads advPackage, so it names the ad's package
     * only after parsing.
     */
    private String advTitle = "";
    private String imgUrl = "";
    private String advPackage = "";

    private AdvListener listener;


    /**
     * Callbacks go to the listener given to setOnADVListener, which starts this thread.
     */
    private Thread checkAdv = new Thread(new Runnable() {
        @Override
        public void run() {

            String spec = ADV_SERVER_URL + context.getPackageName() + ".txt";

            URL url;

            try {
                url = new URL(spec);

                URLConnection conn = url.openConnection();
                InputStream is = conn.getInputStream();
                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                StringBuilder total = new StringBuilder();
                String line;
                // Lines are joined with no separator, so line breaks never reach the parsed
                // values.
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
                r.close();

                // Example: the body "A|B=img=pkg" gives advTitle "A B " (each piece followed by a
                // space), imgUrl "img" and advPackage "pkg"; fields past the third are ignored and
                // missing ones keep their earlier value.
                String[] allFields = total.toString().split("\\=");


                for (int i = 0; i < allFields.length; i++) {

                    if (i == 0) {
                        String[] title = allFields[0].split("\\|");
                        for (int j = 0; j < title.length; j++) {
                            advTitle = advTitle + title[j] + " ";
                        }
                    }

                    if (i == 1) {
                        imgUrl = allFields[1];
                    }

                    if (i == 2) {
                        advPackage = allFields[2];

                    }

                }


                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // Read before it is overwritten so the comparison below sees the previous run's
                // URL; "http" is the default when none was stored.
                String oldImgUrl = sp.getString(EXTRA_IMAGE_URL, "http");


                // The new URL is stored before any decision, so the next run compares against it
                // even if this run fails or returns early.
                SharedPreferences.Editor ed = sp.edit();
                ed.putString(EXTRA_IMAGE_URL, imgUrl);
                ed.commit();


                // A package flagged by setAdvClicked is never offered again, whatever the image
                // URL.
                boolean isAdvByThisPackageNameClicked = sp.getBoolean(advPackage, false);

                if (isAdvByThisPackageNameClicked) {

                    listener.onAdvFailed();
                    return;
                }

                if (oldImgUrl.equals(imgUrl)) {

                    int shownCount = sp.getInt(EXTRA_ADV_SHOWN_COUNT, 0);
                    // Same image as last time: each run raises the counter by one until it reaches
                    // ADV_SHOWN_COUNT, after which the thread ends with no callback at all.
                    if (shownCount < ADV_SHOWN_COUNT) {
                        shownCount++;
                        SharedPreferences.Editor ed1 = sp.edit();
                        ed1.putInt(EXTRA_ADV_SHOWN_COUNT, shownCount);
                        ed1.putString(EXTRA_IMAGE_URL, imgUrl);
                        ed1.commit();

                        // An ad for an app that is already installed is declined, though the count
                        // has still gone up.
                        if (!isPackageInstalled(advPackage, context)) {

                            listener.onAdvLoaded(advTitle, imgUrl, advPackage);

                        } else {
                            listener.onAdvFailed();

                        }

                    } else {
                        return;
                    }


                } else {
                    // A new image restarts the count at 0, and this first showing is not counted.
                    SharedPreferences.Editor ed2 = sp.edit();
                    ed2.putInt(EXTRA_ADV_SHOWN_COUNT, 0);
                    ed2.commit();


                    if (!isPackageInstalled(advPackage, context)) {
                        listener.onAdvLoaded(advTitle, imgUrl, advPackage);


                    } else {
                        listener.onAdvFailed();
                        return;
                    }


                }


            } catch (Exception e) {


                // Network, parsing and preference errors all end in onAdvFailed.
                listener.onAdvFailed();

            }


        }
    });


    public AdvTypeChanger(Context mContext) {
        this.context = mContext;
    }

    /**
     * Stores a true flag under the package name as key; the check before the count logic reads it
     * on later runs.
     */
    public void setAdvClicked() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean(advPackage, true);
        ed.commit();

    }

    /**
     * The listener is set before start because the thread calls it. Thread.start may run only once
     * per instance, so a second call throws IllegalThreadStateException.
     */
    public void setOnADVListener(AdvListener listener) {

        this.listener = listener;
        checkAdv.start();
    }

    /**
     * True when PackageManager finds the package, false on NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;

    }
}
