/*
 * Process-wide editor state shared by the adapters and editor code; getInstance creates the single
 * instance lazily on first call and returns the same one afterwards.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import java.util.ArrayList;

public class EditorState {
    private static EditorState instance;
    public ArrayList<Integer> coverIds = new ArrayList<>();
    public ArrayList<TextItem> texts = new ArrayList<>();
    public ArrayList<Sticker> stickers = new ArrayList<>();
    public Bitmap background;
    public LayerItem layer;
    public Uri imageUri;
    public String text;
    public Matrix matrix;

    public static EditorState getInstance(){
        if (instance==null){
            instance = new EditorState();
        }
        return instance;
    }
}
