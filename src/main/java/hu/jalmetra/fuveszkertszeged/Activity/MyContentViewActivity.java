/*
 * Customises the shared content viewer for this app. After content loads, myPostExecute stores the
 * shown page in Prefs for some content types and category groups. It then sets the header and the
 * navigation buttons by whether this is the first page. launchGame looks a game up by id and
 * language and either starts the task matching the chosen level directly or hands over to
 * GameStatesActivity. showScoreBoard opens GameScoresActivity with the same game, level and
 * language extras.
 */
package hu.jalmetra.fuveszkertszeged.Activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Menu;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.fuveszkertszeged.R;

public class MyContentViewActivity extends ContentViewActivity {

    public static final String TAG = MyContentViewActivity.class.getSimpleName();

    /**
     * Integer codes that myPostExecute compares with the inherited categoryGroup field.
     */
    public static class CategoryGroup{
        public static final int CG_Vendeglatohelyek = 1;
        public static final int CG_Latnivalok = 2;
        public static final int CG_Szallashelyek = 3;
        public static final int CG_Esemenyek = 4;
        public static final int CG_Kektura = 5;
        public static final int CG_Szabadido = 6;
    }

    protected View headerFull;

    @Override
    public void myPostExecute(){
        super.myPostExecute();
        // Pages of content type 1 are saved both as the category group page and as the general
        // page, but only for five of the six groups: CG_Kektura (5) is not in the list, so such
        // pages are not saved here.
        if (mContent.getType() == 1 && (categoryGroup == MyContentViewActivity.CategoryGroup.CG_Esemenyek || categoryGroup == MyContentViewActivity.CategoryGroup.CG_Latnivalok|| categoryGroup == MyContentViewActivity.CategoryGroup.CG_Szabadido || categoryGroup == MyContentViewActivity.CategoryGroup.CG_Szallashelyek || categoryGroup == MyContentViewActivity.CategoryGroup.CG_Vendeglatohelyek) ) {
            Prefs.savePageWithCategoryGroup(this, mContentId);
            Prefs.savePage(this, mContentId);
        }

        // For content type 27 the sight id, not the content id, is what gets stored as the page.
        if (mContent.getType() == 27 ) {
            Prefs.savePage(this, mSightId);
        }

        // The inherited button fields are resolved from the current layout before their visibility
        // is set. A first page shows only the menu button, and any later page shows back and home
        // instead.
        btnBack = findViewById(R.id.btnBack);
        btnHome = findViewById(R.id.btnHome);
        btnMenu = findViewById(R.id.btnMenu);

        if (mFirstPage) {
            btnBack.setVisibility(View.GONE);
            btnHome.setVisibility(View.GONE);
            btnMenu.setVisibility(View.VISIBLE);
        } else {
            btnBack.setVisibility(View.VISIBLE);
            btnHome.setVisibility(View.VISIBLE);
            btnMenu.setVisibility(View.GONE);
        }

        // The header may be absent from the layout, hence the null check; it is hidden on the
        // first page and shown on the others.
        headerFull = findViewById(R.id.rl_header);
        if(headerFull != null){
            if(mFirstPage){
                headerFull.setVisibility(View.GONE);
            }else{
                headerFull.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void setMenu() {
        // baseLayout must be a RelativeLayout or the cast fails. The three button fields must
        // already be set when this runs, since their visibility is changed without a null check.
        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        final Menu menu = new Menu(this, mLang);
        baseLayout.addView(menu.getMenuLayout());
        btnHome.setVisibility(View.GONE);
        btnBack.setVisibility(View.GONE);
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menu.toggle();
            }
        });
    }



    @Override
    public void createWithNative(String gameName) {
        // A game named game_waste, in any letter case, is only logged and never passed to the base
        // class; every other name goes through the normal native creation.
        if (gameName.equalsIgnoreCase("game_waste")) {
            Log.d("Sikala ", "game_waste");
        } else {
            super.createWithNative(gameName);
        }
    }

    @Override
    public void launchGame(int selectedGameId, int selectedGameLevelId) {
        // The level is stored globally before the lookup, so it is set even when no game is found.
        ApplicationContext.setSelectedGameLevel(selectedGameLevelId);
        Game game = GameDAO.getInstance(this).selectByIdAndLang(selectedGameId, mLang);
        if (game != null) {
            // With exactly one item the task is picked from its TaskToLevel list: for entries
            // (level 3, task 10) and (level 5, task 12), level 5 gives task 12 with its game type.
            // If no entry matches, the task id stays 0 and nothing starts.
            if (game.getItems().size() == 1) {
                GameItem gameItem = game.getItems().get(0);
                int selectedGameTaskId = 0;
                int selectedGameType = 0;
                for (GameItem.TaskToLevel item : gameItem.getTaskToLevels()) {
                    if (item.gameLevelId == selectedGameLevelId) {
                        selectedGameTaskId = item.gameTaskId;
                        selectedGameType = item.gameType;
                        break;
                    }
                }
                if (selectedGameTaskId != 0) {
                    startGameActivity(selectedGameType, selectedGameTaskId, selectedGameLevelId, selectedGameId, gameItem.getId(), mLang);
                }
            } else {
                // Any other item count, including zero, opens GameStatesActivity with the game,
                // level and language, awaiting a result under request code 233.
                Intent myIntent = new Intent(this, GameStatesActivity.class);
                myIntent.putExtra("game_id", selectedGameId);
                myIntent.putExtra("level_id", selectedGameLevelId);
                myIntent.putExtra("lang", mLang);
                startActivityForResult(myIntent, 233);
            }
        }
    }


    @Override
    public void showScoreBoard(int gameId,int levelId) {
        Intent i = new Intent(this, GameScoresActivity.class);
        i.putExtra("game_id", gameId);
        i.putExtra("level_id", levelId);
        i.putExtra("lang", mLang);
        startActivity(i);
    }

}
