/*
 * Groups a Sticker reference and a TextItem reference; both start null.
 */
package unnamed;

 public class LayerItem{
        public Sticker sticker;
        public TextItem text;
    }
