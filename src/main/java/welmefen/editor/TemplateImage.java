package welmefen.editor;

import java.awt.Image;

/**
 * The image of a toolbar button as made by TemplateImageFactory, with its size,
 * the ascent of its baseline and an optional prompt cue.
 */
public class TemplateImage {

    /**
     * The fields are public and set once here. Whoever holds the object shares the same image.
     */
    public Image image;
    /**
     * Null for entity and text buttons; command images carry the lowercased label.
     */
    public String cue;
    public int width;
    public int height;
    /**
     * Pixels from the top of the image down to the baseline the button aligns on.
     */
    public int ascent;

    public TemplateImage(Image image, String cue, int width, int height, int ascent) {
        this.image = image;
        this.cue = cue;
        this.width = width;
        this.height = height;
        this.ascent = ascent;
    }
}
