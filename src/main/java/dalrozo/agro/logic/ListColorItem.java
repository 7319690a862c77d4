/*
 * Pairs a string resource id for a caption with the Settings color type it labels; both are set in
 * the constructor and read through the getters.
 */
package dalrozo.agro.logic;

import dalrozo.agro.logic.data.Settings;

public class ListColorItem {
    protected Settings.ColorType type = Settings.ColorType.FieldBackground;
    protected int captionId = 0;
    
    public ListColorItem(int captionId, Settings.ColorType type) {
        this.type = type;
        this.captionId = captionId;
    }   
    
    public int getCaptionId() {
        return this.captionId;
    }
    
    public Settings.ColorType getType() {
        return this.type;
    }
}
