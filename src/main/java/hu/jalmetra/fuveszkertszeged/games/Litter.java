package hu.jalmetra.fuveszkertszeged.games;

import android.view.View;
import android.view.ViewGroup;

/**
 * Hulladék osztály.
 */
public class Litter {
    //Típusok
    public static final int TYPE_PAPER = 0; //Papír
    public static final int TYPE_COMPOST = 1; //Komposzt
    public static final int TYPE_PET = 2; //PET
    public static final int TYPE_METAL = 3; //Fém
    public static final int TYPE_GLASS = 4; //Üveg hulladék
    private int x, y;
    private View view;
    public boolean gotcha = false;
    public boolean finished = false;
    public boolean correct = false;
    public int type;

    /**
     * This is 0 until the view has been measured.
     */
    public int getWidth(){
        return view.getMeasuredWidth();
    }

    public void setWidth(int width){
        // The height is kept from the current layout params, so it holds before the first layout
        // too. The new plain LayoutParams replaces any parent-specific params.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        view.setLayoutParams(new ViewGroup.LayoutParams(width, params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public int getHeight(){
        return view.getMeasuredHeight();
    }

    public void setHeight(int height){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        view.setLayoutParams(new ViewGroup.LayoutParams(params != null ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT, height));
    }

    public int getX(){
        // This reads the view's current position, not the stored field, and truncates the float
        // toward zero.
        return (int)this.view.getX();
    }

    public void setX(int x){
        // The view must be set before this is called.
        this.view.setX(x);
        this.x = x;
    }

    public int getY(){
        return (int)this.view.getY();
    }

    public void setY(int y){
        this.view.setY(y);
        this.y = y;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
