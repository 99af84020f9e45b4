/*
 * Callbacks reporting whether a fetched ad should be shown or not.
 */
package com.melbetor.x.display.x.rounded.corners;

public interface AdvListener {

    void onAdvLoaded(String adv_title , String adv_img , String adv_packagename );

    void onAdvFailed();

}
