package sos.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sos.process.ImageInfo;
import sos.util.ColorVector;

/**
 * This class extends jpanel that contains color labels and canvas for
 * expressing color.
 * <p>
 * This beans does: Contains Color Label, CanvasColor(private final class), and
 * JColorChooser. Active MouseListener for each label if editable.
 * 
 * 
 */
public final class ColorPanel extends JPanel implements MouseListener,
        Serializable {
    // //////////////////////////////////////////////////
    // Variable
    // //////////////////////////////////////////////////
    /**
     * Array of CanvasColor object.
     */
    private ArrayList canvasList = new ArrayList();
    /**
     * Flag if colors are selectable. Nothing is possible if it is false.
     */
    private boolean choosable = false;
    /**
     * Title of JColorChooser.
     */
    private String[] title;
    /**
     * Title of JColorChooser (for array)
     */
    private String contTitle;
    /**
     * Object of JColorChooser to edit Color.
     */
    private JColorChooser colorChooser;

    // //////////////////////////////////////////////////
    // Constructor
    // //////////////////////////////////////////////////
    /**
     * Constructor.
     */
    public ColorPanel() {
        initComponents();
    }

    // //////////////////////////////////////////////////
    // Initialize
    // //////////////////////////////////////////////////
    /**
     * Call this method for discretisize the object. Initialize the color array
     * number by length of the input string array.
     * 
     * @param choosable Choosable label or not.
     * @param arg Array of strings for displaying defined dialog.
     */
    public final void init(boolean choosable, String[] arg) {
        // Labels and dialog titles come straight from arg; contTitle is cleared so addColor does
        // not rebuild them.
        this.title = arg;
        this.contTitle = null;
        this.choosable = choosable;

        setColorNumber(arg.length);
    }

    /**
     * Call this method for discretisize the object. Initialize color array by
     * comparating with present number.
     * 
     * @param choosable Choosable label or not.
     * @param number Number of the color array.
     * @param arg String for displaying defined dialog.
     */
    public final void init(boolean choosable, int number, String arg) {
        // addColor builds titles from this prefix, 1-based, e.g. Color gives Color1, Color2.
        this.contTitle = arg;
        this.choosable = choosable;

        setColorNumber(number);
    }

    // //////////////////////////////////////////////////
    // Color
    // //////////////////////////////////////////////////
    /**
     * @return Number of CanvasList.
     */
    public final int getColorNumber() {
        return this.canvasList.size();
    }

    /**
     * Sets the number of colors, adding or removing labels as needed.
     * 
     * @param newNumber Number of colors.
     */
    public final void setColorNumber(int newNumber) {
        int oldNumber = this.canvasList.size();
        if (oldNumber == newNumber) return;

        // Removes at newNumber each time because later entries shift down, e.g. going from 5 to 3
        // removes index 3 twice.
        if (oldNumber < newNumber) // We can enlarge the number of label.
            for (int i = oldNumber; i < newNumber; i++)
                addColor();
        else
            // We can also decrease it but will get irritated.
            for (int i = newNumber; i < oldNumber; i++)
                removeColor(newNumber);
    }

    /**
     * Add color.
     */
    public final void addColor() {
        if (this.contTitle != null) {
            // Titles are rebuilt for the new count, so title[size] below exists.
            this.title = new String[this.canvasList.size() + 1];
            for (int i = 0; i < this.title.length; i++)
                this.title[i] = this.contTitle + (i + 1);
        }

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Label
        gridBagConstraints.gridx = 0;
        // gridy -1 is GridBagConstraints.RELATIVE, so each label starts a row below the last; the
        // canvas goes in column 1 of that row.
        gridBagConstraints.gridy = -1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 3, 5);
        // Without contTitle, title needs more entries than the current color count.
        JLabel label = new JLabel(this.title[this.canvasList.size()] + ": ");
        label.setForeground(new Color(102, 102, 102));
        add(label, gridBagConstraints);
        // Canvas
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = -1;
        CanvasColor tempCanvas = new CanvasColor();
        // The name holds the list index that mousePressed parses back; it matches positions only
        // while colors are removed from the end.
        tempCanvas.setName(Integer.toString(canvasList.size()));
        // The listener is attached only if choosable at add time; a later init does not change
        // existing canvases.
        if (this.choosable) tempCanvas.addMouseListener(this);
        add(tempCanvas, gridBagConstraints);

        canvasList.add(tempCanvas);
    }

    /**
     * Remove one color.
     */
    public final void removeColor() {
        removeColor(this.canvasList.size() - 1);
    }

    public final void removeColor(int index) {
        // Each color owns two components, the label at 2*index and the canvas at 2*index+1; once
        // the label goes, the canvas moves to 2*index. This holds only while the panel contains
        // just these pairs.
        remove(index * 2);
        remove(index * 2);
        this.canvasList.remove(index);
    }

    /**
     * Change all color to black.
     */
    public final void clearColor() {
        for (int i = 0; i < this.canvasList.size(); i++) {
            CanvasColor cc = (CanvasColor) this.canvasList.get(i);
            cc.updateColor(Color.black);
        }
    }

    /**
     * Dawing color on canvas.
     */
    public final void updateColor(int index, Color color) {
        CanvasColor cc = (CanvasColor) this.canvasList.get(index);
        cc.updateColor(color);
    }

    /**
     * Dawing color on canvas.
     */
    public final void updateColor(int index, int[] data) {
        CanvasColor cc = (CanvasColor) this.canvasList.get(index);
        cc.updateColor(data);
    }

    /**
     * Dawing color on canvas.
     */
    public final void updateColor(int[][] data) {
        // Extra rows or extra canvases are ignored.
        int n = Math.min(data.length, this.canvasList.size());
        for (int i = 0; i < n; i++) {
            CanvasColor cc = (CanvasColor) this.canvasList.get(i);
            cc.updateColor(data[i]);
        }
    }

    /**
     * Set ranodm colors to canvas.
     * 
     * @param imi Image infomation.
     */
    public final void setRandomColor(ImageInfo imi) {
        int index;
        int currentRGBint;
        for (int un = 0; un < this.canvasList.size(); un++) {
            // Picks a uniformly random index below getUsedColorNumber(); colors may repeat across
            // canvases.
            index = (int) (Math.random() * imi.getUsedColorNumber());
            currentRGBint = imi.getIntRGB(index);
            updateColor(un, ColorVector.intToRGB(currentRGBint));
        }
    }

    /**
     * @param index Index of the color label.
     * @return Color of the canvas.
     */
    public final Color getColor(int index) {
        CanvasColor cc = (CanvasColor) this.canvasList.get(index);
        return cc.getColor();
    }

    /**
     * @param index Index of the color label.
     * @return Color of the canvas.
     */
    public final int getColorInt(int index) {
        CanvasColor cc = (CanvasColor) this.canvasList.get(index);
        // Color.getRGB() includes the alpha byte in bits 24-31.
        return cc.getColorInt();
    }

    /**
     * @return Array of java Color int of the canvas.
     */
    public final int[] getColorInt() {
        int[] array = new int[this.canvasList.size()];
        for (int i = 0; i < array.length; i++)
            array[i] = getColorInt(i);
        return array;
    }

    /**
     * @param index Index of the color label.
     * @return Color array(R,G,B) of the canvas.
     */
    public final int[] getColorArray(int index) {
        CanvasColor cc = (CanvasColor) this.canvasList.get(index);
        // This is the canvas's own array, not a copy.
        return cc.getColorArray();
    }

    /**
     * @return Color array(R,G,B)of all canvas.
     */
    public final int[][] getColorArray() {
        int[][] array = new int[this.canvasList.size()][];
        for (int i = 0; i < this.canvasList.size(); i++)
            array[i] = getColorArray(i);
        return array;
    }

    /**
     * @return Color as java String of the all canvas.
     */
    public final String getColorString() {
        String result = "";
        for (int i = 0; i < this.canvasList.size(); i++) {
            int[] RGB = ((CanvasColor) this.canvasList.get(i)).getColorArray();
            // Each color is prefixed by a tab, e.g. black and red give \t0,0,0\t255,0,0.
            result += "\t" + RGB[0] + "," + RGB[1] + "," + RGB[2];
        }
        return result;
    }

    // //////////////////////////////////////////////////
    // MouseListener
    // //////////////////////////////////////////////////
    /**
     * Apply MouseListener to specified index of canvas.
     * 
     * @param index Index of the color label.
     */
    public final void addMouseLinstener(int index, MouseListener ml) {
        CanvasColor cc = (CanvasColor) this.canvasList.get(index);
        cc.addMouseListener(ml);
    }

    // //////////////////////////////////////////////////
    // Swing
    // //////////////////////////////////////////////////
    private void initComponents() { // //GEN-BEGIN:initComponents
        colorChooser = new JColorChooser();

        // addColor relies on GridBagLayout for its constraints.
        setLayout(new GridBagLayout());

    } // /GEN-END:initComponents

    // //////////////////////////////////////////////////
    // Implement MouseListener
    // //////////////////////////////////////////////////
    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Updates color of the canvas at the click point , if possible.
     */
    public void mousePressed(MouseEvent e) {
        if (this.choosable) {
            int index = Integer.parseInt(e.getComponent().getName());
            // showDialog blocks until closed and returns null on cancel, leaving the color
            // unchanged.
            Color color = JColorChooser.showDialog(null, this.title[index],
                    ((CanvasColor) this.canvasList.get(index)).getColor());

            // Update color if new color is selected.
            if (color != null) {
                CanvasColor cc = (CanvasColor) this.canvasList.get(index);
                cc.updateColor(color);
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
    }
}
