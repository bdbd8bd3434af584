/*
 * Renders the body of a content page, switching the audio play row to its off style when the
 * content has no audio.
 */
package hu.jalmetra.fuveszkertszeged.Pages;

import android.util.Log;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.ContentPage;

public class CPContent extends ContentPage {

    public CPContent(int pageId, String langId) {
        super(pageId, langId);
    }

    @Override
    protected void renderBody() {
        if (getContent().getContent_start() != null) {
            String content = getContent().getContent_start();
            if (getContent().getAudioId()==0){
                // An audio id of 0 swaps the class nav_row for nav_row_off. The match is literal,
                // so markup that differs by even one space is left unchanged.
                content= content.replace("<div class=\"navigation\"><div class=\"nav_row\"><div onclick=\"playAudio();\" class=\"play\" id=\"play\"></div></div></div>"
                        , "<div class=\"navigation\"><div class=\"nav_row_off\"><div onclick=\"playAudio();\" class=\"play\" id=\"play\"></div></div></div>");
                Log.d("nincs hang","0");
            }
            setContentPart(Enums.PagePartName.ptnBody, content);
        }
    }



}
