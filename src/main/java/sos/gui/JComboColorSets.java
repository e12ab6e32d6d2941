package sos.gui;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JComboBox;

import sos.util.ColorVector;

/**
 * This class make editable combobox and load/save color sets.
 * 
 */
public final class JComboColorSets extends JComboBox {
    // //////////////////////////////////////////////////
    // Variable
    // //////////////////////////////////////////////////
    /**
     * Standing if sets are loaded properly.
     */
    public boolean loaded = false;
    /**
     * Path to read/write color sets.
     */
    private String path;
    /**
     * Arraylist corresponding to items of the ComboBox.
     */
    private ArrayList setsRGB = new ArrayList();

    // //////////////////////////////////////////////////
    // Constructor
    // //////////////////////////////////////////////////
    /**
     * Constructor.
     */
    public JComboColorSets() {
        initComponents();
    }

    // //////////////////////////////////////////////////
    // Default method
    // //////////////////////////////////////////////////
    @Override
    public final void removeItemAt(int index) {
        // setsRGB must stay parallel to the items, with the same length and order.
        super.removeItemAt(index);
        setsRGB.remove(index);
    }

    /**
     * Add item to the combo box and datas to the list.
     * 
     * @param name Name of new item.
     * @param data RGB data of new item.
     */
    public final void addItem(String name, int[][] data) {
        super.addItem(name);
        this.setsRGB.add(data);
    }

    /**
     * @return RGB data of selected item.
     */
    public final int[][] getSelectedRGB() {
        // With nothing selected, the index is -1 and get throws IndexOutOfBoundsException.
        return (int[][]) this.setsRGB.get(getSelectedIndex());
    }

    /**
     * @return RGB data of selected item for each value.
     */
    public final int[] getSelectedRGBint() {
        return ColorVector.RGBtoInt(getSelectedRGB());
    }

    /**
     * Set RGB data to selected item.
     * 
     * @param data RGB data to set.
     */
    public final void setRGB(int[][] data) {
        this.setsRGB.set(getSelectedIndex(), data);
    }

    /**
     * Get RGB data of the specified item.
     * 
     * @return RGB data of the specified item.
     */
    public final int[][] getRGB(int index) {
        return (int[][]) this.setsRGB.get(index);
    }

    // //////////////////////////////////////////////////
    // Load color sets
    // //////////////////////////////////////////////////
    /**
     * Add config items to the comboBox from text file.
     * 
     * @param path path to color config file.
     */
    public final void loadItem(String path) {
        this.path = path;
        // File format: a name line, then a line count r g b r g b ..., e.g. 2 255 0 0 0 0 255
        // for red and blue.
        try (BufferedReader br = new BufferedReader(new FileReader(new File(this.path)))) {
            String arg;

            while ((arg = br.readLine()) != null) {
                // A name without a data line gives null here; like any parse error, it goes to the
                // catch, which appends the fallback set after whatever has loaded. The name is
                // added only together with its colours, below.
                StringTokenizer st = new StringTokenizer(br.readLine(), " ");
                int currentColorNumber = Integer.parseInt(st.nextToken());

                int[][] currentRGB = new int[currentColorNumber][3]; // Create at each read.
                for (int n = 0; n < currentColorNumber; n++)
                    for (int d = 0; d < 3; d++)
                        currentRGB[n][d] = Integer.parseInt(st.nextToken());
                addItem(arg, currentRGB);
            }
        } catch (Exception e) {
            // Fallback set of three colors.
            addItem("n3IHC");
            setsRGB.add(new int[][] { { 255, 255, 255 }, {
                    180, 190, 210 }, { 180, 160, 160 } });
        }
        // Set even when only the fallback was added.
        loaded = true;
    }

    /**
     * Save items from the combobox to a file.
     * 
     * @return if succeed or not.
     */
    public final boolean saveItem() {
        // Writes to the path of the last loadItem, in the format it reads.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(new File(this.path)))) {
            for (int n = 0; n < getItemCount(); n++) {
                bw.write((String) getItemAt(n));
                bw.newLine();

                int[][] preset = (int[][]) setsRGB.get(n);
                // E.g. {{255, 0, 0}} gives 1 255 0 0 with a trailing space, which StringTokenizer
                // skips on reading.
                String strData = preset.length + " ";
                for (int un = 0; un < preset.length; un++)
                    strData += (preset[un][0] + " " + preset[un][1] + " " + preset[un][2] + " ");
                bw.write(strData);
                bw.newLine();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // //////////////////////////////////////////////////
    // Swing
    // //////////////////////////////////////////////////
    private void initComponents() { // //GEN-BEGIN:initComponents

    } // /GEN-END:initComponents
}
