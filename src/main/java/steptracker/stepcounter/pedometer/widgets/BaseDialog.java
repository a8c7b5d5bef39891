/*
 * Abstract AlertDialog base: onCreate inflates the subclass's layout, sets it as the dialog view,
 * lets the subclass wire its views, runs the superclass create, then loads data.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseDialog extends android.support.v7.app.AlertDialog {

    protected BaseDialog(Context context) {
        super(context);
    }

    abstract int getLayoutId();

    abstract void setupViews();

    abstract void loadData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View content= LayoutInflater.from(getContext()).inflate(getLayoutId(),null);
        setView(content);
        setupViews();
        // The order matters: setView and setupViews run before super.onCreate, so the AlertDialog
        // is built with the inflated content already attached.
        super.onCreate(savedInstanceState);
        loadData();
    }
}
