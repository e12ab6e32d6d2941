package sos.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This class contains panel to index images.
 * 
 * 
 */
public class JIndexPanel extends JPanel implements Serializable {
    // //////////////////////////////////////////////////
    // Variable
    // //////////////////////////////////////////////////
    /**
     * Current index
     */
    private int index;
    /**
     * Value added to the label. 1 if index starts from 1.
     */
    private int offset;
    /**
     * Sentinel to prevent index >= maxSentinel and index <= minSentinel
     */
    private int minSentinel;
    /**
     * Both bounds are exclusive: valid indexes satisfy minSentinel < index < maxSentinel.
     */
    private int maxSentinel;

    // //////////////////////////////////////////////////
    // Constructor
    // //////////////////////////////////////////////////
    /**
     * Constructor.
     */
    public JIndexPanel() {
        initComponents();
        // Must exist before any setIndex call, which fires through it.
        this.propertySupport = new PropertyChangeSupport(this);
        // These defaults allow only indexes 0 and 1.
        setValues(0, -1, 2);
    }

    // //////////////////////////////////////////////////
    // Initialize
    // //////////////////////////////////////////////////
    /**
     * Initialize variables.
     * 
     * @param offset Value added to the label. 1 if index starts from 1.
     * @param min Min value (exclusive) of index.
     * @param max Max value (exclusive) of index.
     */
    public void setValues(int offset, int min, int max) {
        this.offset = offset;
        this.minSentinel = min;
        this.maxSentinel = max;
    }

    // //////////////////////////////////////////////////
    // External accessible methods
    // //////////////////////////////////////////////////
    public int getIndex() {
        return this.index;
    }

    /**
     * Set new index.
     * 
     * @param i New index.
     */
    public void setIndex(int i) {
        // Out-of-range values are ignored: no event and no label change.
        if (this.minSentinel < i && i < this.maxSentinel) {
            int oldValue = index;
            this.index = i;
            // PropertyChangeSupport fires nothing when the old and new values are equal.
            this.propertySupport.firePropertyChange(PROP_INDEX, oldValue, this.index);

            // Shows index plus offset, e.g. offset 1 and index 0 show 1.
            this.jLabelIndex.setText(Integer.toString(this.index + this.offset));
        }
    }

    /**
     * Increase maxSentinel. Should be used in conjunction with addItem().
     */
    public void addMaxSentinel() {
        // E.g. max 2 becomes 3, making index 2 valid.
        this.maxSentinel++;
    }

    /**
     * Decrease maxSentinel. Should be used in conjunction with removeItem. Due
     * to unpredictable side effects, manually adjust the current index to
     * "maxSentinel - 1".
     */
    public void subtractMaxSentinel() {
        // If the index falls outside, it moves to the new last one; when that is not above
        // minSentinel, setIndex rejects it and the index stays.
        this.maxSentinel--;

        // If current index is last one, make it to valid last one.
        if (this.maxSentinel <= this.index) setIndex(this.maxSentinel - 1);
    }

    // //////////////////////////////////////////////////
    // Bound property
    // //////////////////////////////////////////////////
    /**
     * Name of the index property.
     */
    public static final String PROP_INDEX = "index";
    /**
     * Listener to generate event.
     */
    private PropertyChangeSupport propertySupport;

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Listeners go only to propertySupport, so they receive the index event and none of the
        // property events JPanel fires itself.
        this.propertySupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.propertySupport.removePropertyChangeListener(listener);
    }

    // //////////////////////////////////////////////////
    // Swing
    // //////////////////////////////////////////////////
    private void initComponents() {
        jButtonFirst = new JButton();
        jButtonPrev = new JButton();
        jLabelIndex = new JLabel();
        jButtonNext = new JButton();
        jButtonLast = new JButton();

        // Style 1 is Font.BOLD, at size 10.
        jButtonFirst.setFont(new Font("MS UI Gothic", 1, 10));
        jButtonFirst.setForeground(new Color(0, 0, 255));
        jButtonFirst.setText("|<");
        jButtonFirst.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonFirstActionPerformed(evt);
            }
        });

        add(jButtonFirst);

        jButtonPrev.setFont(new Font("MS UI Gothic", 1, 10));
        jButtonPrev.setForeground(new Color(0, 0, 255));
        jButtonPrev.setText("<<");
        jButtonPrev.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonPrevActionPerformed(evt);
            }
        });

        add(jButtonPrev);

        jLabelIndex.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelIndex.setText("0");
        jLabelIndex.setMinimumSize(new Dimension(30, 20));
        jLabelIndex.setPreferredSize(new Dimension(30, 20));

        add(jLabelIndex);

        jButtonNext.setFont(new Font("MS UI Gothic", 1, 10));
        jButtonNext.setForeground(new Color(0, 0, 255));
        jButtonNext.setText(">>");
        jButtonNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonNextActionPerformed(evt);
            }
        });

        add(jButtonNext);

        jButtonLast.setFont(new Font("MS UI Gothic", 1, 10));
        jButtonLast.setForeground(new Color(0, 0, 255));
        jButtonLast.setText(">|");
        jButtonLast.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonLastActionPerformed(evt);
            }
        });

        add(jButtonLast);
    }

    private void jButtonLastActionPerformed(ActionEvent evt) {
        // Last and first jump just inside the exclusive bounds.
        setIndex(this.maxSentinel - 1);
    }

    private void jButtonFirstActionPerformed(ActionEvent evt) {
        setIndex(this.minSentinel + 1);
    }

    private void jButtonPrevActionPerformed(ActionEvent evt) {
        // At either end setIndex rejects the step, so the button does nothing.
        setIndex(this.index - 1);
    }

    private void jButtonNextActionPerformed(ActionEvent evt) {
        setIndex(this.index + 1);
    }

    private JButton jButtonFirst;
    private JButton jButtonLast;
    private JButton jButtonNext;
    private JButton jButtonPrev;
    private JLabel jLabelIndex;
}
