/*
 * Collects export settings for a diagram in a modal Swing dialog and turns the current widget
 * state into a DiagramExportOptions on demand. The constructor builds the widgets, attaches
 * listeners, then runs updateEnabledState and updatePreview once, so the initial enabling and
 * page-size text match the defaults. Each later change to a radio, the paper, orientation, size,
 * unit or margin repeats those refreshes. buildPrintArea and resolveDpi read the widgets directly
 * each time, so no chosen value is cached in fields. The OK button sets confirmed before
 * disposing; callers check isConfirmed after setVisible returns, then call getOptions, which reads
 * the widgets again.
 */
package br.dordabex.bioinfo.erdesigner.diagram.ui;

import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseModel;
import br.dordabex.bioinfo.erdesigner.dbmodel.DatabaseVendor;
import br.dordabex.bioinfo.erdesigner.dbmodel.Schema;
import br.dordabex.bioinfo.erdesigner.diagram.model.DiagramModel;
import br.dordabex.bioinfo.erdesigner.export.DiagramExportOptions;
import br.dordabex.bioinfo.erdesigner.export.DiagramExporter;
import br.dordabex.bioinfo.erdesigner.export.ExportFormat;
import br.dordabex.bioinfo.erdesigner.export.ImageResolution;
import br.dordabex.bioinfo.erdesigner.export.LengthUnit;
import br.dordabex.bioinfo.erdesigner.export.Orientation;
import br.dordabex.bioinfo.erdesigner.export.PaperFormat;
import br.dordabex.bioinfo.erdesigner.export.PrintArea;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

/**
 * Export dialog: format, image resolution and paper/area/margins,
 * with a live preview of the resulting page size.
 *
 * <p>Usage:
 * <pre>
 * ExportDiagramDialog dialog = new ExportDiagramDialog(parent, diagramModel);
 * dialog.setVisible(true);
 * if (dialog.isConfirmed()) {
 *     DiagramExportOptions options = dialog.getOptions();
 * }
 * </pre>
 */
public class ExportDiagramDialog extends JDialog {

    /**
     * Sentinel entry appended after the ImageResolution constants in the DPI combo.
     * updateEnabledState matches it with equals to enable the custom spinner, while resolveDpi
     * tells it apart by type, because it is not an ImageResolution.
     */
    private static final String CUSTOM_DPI_LABEL = "Personalizado...";

    /**
     * Passed to DiagramExporter on every preview refresh so the page size text can reflect the
     * diagram's content.
     */
    private final DiagramModel model;

    /**
     * Stays false unless the OK handler runs. Closing the window or pressing Cancel only disposes,
     * so isConfirmed then reports false.
     */
    private boolean confirmed = false;

    private static final Logger logger = Logger.getLogger(ExportDiagramDialog.class.getName());

    private JButton cancelButton;

    private JSpinner customDpiSpinner;

    private JSpinner customHeightSpinner;

    private JRadioButton customRadio;

    private JSpinner customWidthSpinner;

    /**
     * Typed as Object because its items mix ImageResolution constants with the String sentinel;
     * callers must check the type before casting a selection.
     */
    private JComboBox<Object> dpiCombo;

    private JRadioButton fitRadio;

    private JComboBox<ExportFormat> formatCombo;

    /**
     * Makes fit, standard and custom mutually exclusive, so buildPrintArea can treat "neither fit
     * nor standard" as custom.
     */
    private ButtonGroup group;

    private JLabel jLabel1;

    private JLabel jLabel2;

    private JLabel jLabel3;

    private JLabel jLabel4;

    private JLabel jLabel5;

    private JLabel jLabel6;

    private JLabel jLabel7;

    private JLabel jLabel8;

    private JLabel jLabel9;

    private JPanel mainAreaPanel;

    private JSpinner marginSpinner;

    private JButton okButton;

    private JComboBox<Orientation> orientationCombo;

    private JComboBox<PaperFormat> paperCombo;

    /**
     * Its bundle text is replaced by the computed page size as soon as the constructor calls
     * updatePreview.
     */
    private JLabel previewLabel;

    private JRadioButton standardRadio;

    private JComboBox<LengthUnit> unitCombo;

    /**
     * Creates a new dialog.
     *
     * @param parent the parent window (used for centring and modality)
     * @param model  the diagram model (used for the page size preview)
     */
    public ExportDiagramDialog(Window parent, DiagramModel model) {

        // Application-modal, so setVisible(true) blocks the caller until dispose runs, which is
        // what makes the isConfirmed/getOptions sequence in the usage example work.
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);

        this.model = model;

        // Order matters: listeners can only be attached once the widgets exist, and the two
        // refreshes must follow wireBehavior so the first state reflects the default selections,
        // with fit selected and the first format and DPI entries chosen.
        initComponents();
        wireBehavior();
        updateEnabledState();
        updatePreview();

        // Runs after the pack() at the end of initComponents and overrides the packed size with a
        // fixed 520 by 410 window.
        setSize(520, 410);
        setLocationRelativeTo(parent);

    }

    /**
     * Called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        group = new ButtonGroup();
        mainAreaPanel = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        formatCombo = new JComboBox<>(ExportFormat.values());
        jLabel3 = new JLabel();
        dpiCombo = new JComboBox<>(dpiOptions());
        // Custom DPI is an integer model starting at 300 and bounded to 36 through 2400 in steps
        // of 1, so resolveDpi's intValue never truncates a fraction.
        customDpiSpinner = new JSpinner(new SpinnerNumberModel(300, 36, 2400, 1));
        jLabel4 = new JLabel();
        fitRadio = new JRadioButton();
        standardRadio = new JRadioButton();
        jLabel5 = new JLabel();
        paperCombo = new JComboBox<>(standardFormats());
        jLabel6 = new JLabel();
        orientationCombo = new JComboBox<>(Orientation.values());
        customRadio = new JRadioButton();
        jLabel7 = new JLabel();
        // Width and height default to 210 by 297 in whatever unit unitCombo selects, and both are
        // bounded to 1 through 20000, so buildPrintArea never receives zero or a negative size.
        customWidthSpinner = new JSpinner(new SpinnerNumberModel(210.0, 1.0, 20000.0, 1.0));
        jLabel8 = new JLabel();
        customHeightSpinner = new JSpinner(new SpinnerNumberModel(297.0, 1.0, 20000.0, 1.0));
        unitCombo = new JComboBox<>(LengthUnit.values());
        jLabel9 = new JLabel();
        previewLabel = new JLabel();
        // The margin is always read as millimetres in buildPrintArea, whatever unitCombo shows,
        // and is limited to 0 through 500.
        marginSpinner = new JSpinner(new SpinnerNumberModel(10.0, 0.0, 500.0, 1.0));
        cancelButton = new JButton();
        okButton = new JButton();

        // Closing through the title bar only disposes, leaving confirmed false, which makes it
        // behave like Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // All visible texts come from this bundle, so a missing key fails here with a
        // MissingResourceException while the dialog is being built.
        ResourceBundle bundle = ResourceBundle.getBundle("br/dordabex/bioinfo/erdesigner/Bundle"); // NOI18N
        setTitle(bundle.getString("ExportDiagramDialog.title")); // NOI18N
        getContentPane().setLayout(new BorderLayout(8, 8));

        jLabel1.setFont(new Font("Segoe UI", Font.BOLD, 12)); // NOI18N
        jLabel1.setText(bundle.getString("ExportDiagramDialog.jLabel1.text")); // NOI18N

        jLabel2.setText(bundle.getString("ExportDiagramDialog.jLabel2.text")); // NOI18N

        jLabel3.setText(bundle.getString("ExportDiagramDialog.jLabel3.text")); // NOI18N

        jLabel4.setFont(new Font("Segoe UI", Font.BOLD, 12)); // NOI18N
        jLabel4.setText(bundle.getString("ExportDiagramDialog.jLabel4.text")); // NOI18N

        group.add(fitRadio);
        // Fit is the initial page mode, which is why the first updateEnabledState disables the
        // paper, orientation, custom size, unit and margin controls.
        fitRadio.setSelected(true);
        fitRadio.setText(bundle.getString("ExportDiagramDialog.fitRadio.text")); // NOI18N

        group.add(standardRadio);
        standardRadio.setText(bundle.getString("ExportDiagramDialog.standardRadio.text")); // NOI18N

        jLabel5.setText(bundle.getString("ExportDiagramDialog.jLabel5.text")); // NOI18N

        jLabel6.setText(bundle.getString("ExportDiagramDialog.jLabel6.text")); // NOI18N

        group.add(customRadio);
        customRadio.setText(bundle.getString("ExportDiagramDialog.customRadio.text")); // NOI18N

        jLabel7.setText(bundle.getString("ExportDiagramDialog.jLabel7.text")); // NOI18N

        jLabel8.setText(bundle.getString("ExportDiagramDialog.jLabel8.text")); // NOI18N

        jLabel9.setText(bundle.getString("ExportDiagramDialog.jLabel9.text")); // NOI18N

        previewLabel.setFont(new Font("Segoe UI", Font.BOLD, 12)); // NOI18N
        previewLabel.setText(bundle.getString("ExportDiagramDialog.previewLabel.text")); // NOI18N

        cancelButton.setText(bundle.getString("ExportDiagramDialog.cancelButton.text")); // NOI18N

        okButton.setText(bundle.getString("ExportDiagramDialog.okButton.text")); // NOI18N

        // Horizontal layout: the format and DPI rows sit at the top, the paper and custom rows are
        // indented by a fixed 21 pixel gap under their radios, and the buttons are right-aligned
        // at the bottom.
        GroupLayout mainAreaPanelLayout = new GroupLayout(mainAreaPanel);
        mainAreaPanel.setLayout(mainAreaPanelLayout);
        mainAreaPanelLayout.setHorizontalGroup(
            mainAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainAreaPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(mainAreaPanelLayout.createSequentialGroup()
                        .addComponent(previewLabel)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(mainAreaPanelLayout.createSequentialGroup()
                        .addGroup(mainAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addGroup(mainAreaPanelLayout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(formatCombo, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                            .addGroup(mainAreaPanelLayout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(dpiCombo, GroupLayout.PREFERRED_SIZE, 280, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(customDpiSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jLabel4)
                            .addComponent(standardRadio)
                            .addGroup(mainAreaPanelLayout.createSequentialGroup()
                                .addGroup(mainAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                    .addGroup(mainAreaPanelLayout.createSequentialGroup()
                                        .addGap(21, 21, 21)
                                        .addComponent(jLabel5)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(paperCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                    .addComponent(fitRadio, GroupLayout.Alignment.LEADING))
                                .addGap(18, 18, 18)
                                .addComponent(jLabel6)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(orientationCombo, GroupLayout.PREFERRED_SIZE, 144, GroupLayout.PREFERRED_SIZE))
                            .addComponent(customRadio)
                            .addGroup(mainAreaPanelLayout.createSequentialGroup()
                                .addGap(21, 21, 21)
                                .addGroup(mainAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addGroup(mainAreaPanelLayout.createSequentialGroup()
                                        .addComponent(jLabel9)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(marginSpinner))
                                    .addGroup(mainAreaPanelLayout.createSequentialGroup()
                                        .addComponent(jLabel7)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(customWidthSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(jLabel8)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(customHeightSpinner, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(unitCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(14, Short.MAX_VALUE))))
            .addGroup(GroupLayout.Alignment.TRAILING, mainAreaPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(cancelButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(okButton)
                .addContainerGap())
        );
        // Vertical layout follows the same top-to-bottom order, with a stretchable gap above the
        // buttons so any extra height goes there.
        mainAreaPanelLayout.setVerticalGroup(
            mainAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainAreaPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(mainAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(formatCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(mainAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(dpiCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(customDpiSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jLabel4)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(fitRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(standardRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(mainAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(paperCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6)
                    .addComponent(orientationCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(customRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(mainAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(customWidthSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8)
                    .addComponent(customHeightSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(unitCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(mainAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel9)
                    .addComponent(marginSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(previewLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 12, Short.MAX_VALUE)
                .addGroup(mainAreaPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        // The whole form lives in one panel in the centre of the BorderLayout set earlier, with 8
        // pixel gaps.
        getContentPane().add(mainAreaPanel, BorderLayout.CENTER);

        // Sizes the dialog to its preferred size, although the constructor then sets a fixed size
        // afterwards.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Standalone launcher for viewing the dialog. It first tries Nimbus and logs, rather than
        // stops, if that look and feel cannot be loaded.
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ReflectiveOperationException | UnsupportedLookAndFeelException ex) {
            logger.log(Level.SEVERE, null, ex);
        }
        
        /* Create and display the dialog */
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Builds a minimal model with one schema, only so the preview has a DiagramModel
                // to measure.
                DatabaseModel parent = new DatabaseModel("teste", DatabaseVendor.MYSQL);
                Schema schema = new Schema("mysql");
                parent.addSchema(schema);
                DiagramModel model = new DiagramModel(schema);
                try {
                    // Replaces whatever look and feel was set above with the system one before the
                    // dialog is created, so the system look is the one actually seen.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
                    System.getLogger(ExportDiagramDialog.class.getName()).log(System.Logger.Level.ERROR, (String) null, ex);
                }
                // A new, never-shown JFrame serves only as the owner for centring and modality.
                ExportDiagramDialog dialog = new ExportDiagramDialog(new JFrame(), model);
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Fixed list of nine paper sizes in the order they appear. JComboBox selects the first item of
     * the array it is given, so A0 is preselected.
     */
    private static PaperFormat[] standardFormats() {
        return new PaperFormat[]{
            PaperFormat.A0, PaperFormat.A1, PaperFormat.A2, PaperFormat.A3,
            PaperFormat.A4, PaperFormat.A5, PaperFormat.LETTER, PaperFormat.LEGAL,
            PaperFormat.TABLOID
        };
    }

    /**
     * Returns every ImageResolution constant followed by the sentinel, so with N constants the
     * array has N+1 items and the custom entry is always last.
     */
    private static Object[] dpiOptions() {
        List<Object> options = new ArrayList<>(List.of(ImageResolution.values()));
        options.add(CUSTOM_DPI_LABEL);
        return options.toArray();
    }

    /**
     * The radios refresh both enabling and preview. Format and DPI only affect enabling, because
     * buildPrintArea reads neither of them.
     */
    private void wireBehavior() {
        fitRadio.addActionListener(e -> {
            updateEnabledState();
            updatePreview();
        });
        standardRadio.addActionListener(e -> {
            updateEnabledState();
            updatePreview();
        });
        customRadio.addActionListener(e -> {
            updateEnabledState();
            updatePreview();
        });
        paperCombo.addActionListener(e -> updatePreview());
        orientationCombo.addActionListener(e -> updatePreview());
        customWidthSpinner.addChangeListener(e -> updatePreview());
        customHeightSpinner.addChangeListener(e -> updatePreview());
        unitCombo.addActionListener(e -> updatePreview());
        marginSpinner.addChangeListener(e -> updatePreview());
        formatCombo.addActionListener(e -> updateEnabledState());
        dpiCombo.addActionListener(e -> updateEnabledState());

        // confirmed must be set before dispose, because dispose ends the modal wait and the caller
        // reads isConfirmed right after setVisible returns.
        okButton.addActionListener(e -> {
            confirmed = true;
            dispose();
        });
        cancelButton.addActionListener(e -> dispose());
    }

    /**
     * Derives every enabled flag from the current selection each time it is called, so it can run
     * in any order after any change.
     */
    private void updateEnabledState() {
        // Margin applies to both fixed-page modes, standard and custom, but not to fit-to-content.
        boolean fixedPage = !fitRadio.isSelected();
        boolean standard = standardRadio.isSelected();
        boolean custom = customRadio.isSelected();

        paperCombo.setEnabled(standard);
        orientationCombo.setEnabled(standard);
        customWidthSpinner.setEnabled(custom);
        customHeightSpinner.setEnabled(custom);
        unitCombo.setEnabled(custom);
        marginSpinner.setEnabled(fixedPage);

        // Identity comparison works because ExportFormat is an enum. For any other format the DPI
        // combo is disabled but keeps its selection.
        boolean isPng = formatCombo.getSelectedItem() == ExportFormat.PNG;
        dpiCombo.setEnabled(isPng);
        // Example: with PNG and the sentinel selected, both the combo and the spinner are enabled.
        // Switching the format away from PNG disables both, and switching back restores the
        // spinner because the sentinel is still selected.
        boolean customDpi = isPng && CUSTOM_DPI_LABEL.equals(dpiCombo.getSelectedItem());
        customDpiSpinner.setEnabled(customDpi);
    }

    /**
     * Recomputes the page size description from scratch on every change. Any RuntimeException from
     * building the area or describing it leaves a single space in the label, not an error.
     */
    private void updatePreview() {
        try {
            PrintArea area = buildPrintArea();
            previewLabel.setText(
                    "Tamanho final da página: "
                    + DiagramExporter.describePageSizeMillimeters(area, model));
        } catch (RuntimeException ex) {
            previewLabel.setText(" ");
        }
    }

    /**
     * Selection order decides the mode: fit wins first, then standard, and anything else is
     * treated as custom. The group guarantees exactly one radio is selected.
     */
    private PrintArea buildPrintArea() {
        if (fitRadio.isSelected()) {
            return PrintArea.fitToContent();
        }
        // The margin spinner value is always treated as millimetres and converted to points here,
        // before the branch, so standard and custom pages get the same margin semantics.
        double marginPt = LengthUnit.MILLIMETER.toPoints(
                ((Number) marginSpinner.getValue()).doubleValue());
        if (standardRadio.isSelected()) {
            // Casts assume the combos were built only from PaperFormat and Orientation values, as
            // initComponents does.
            PaperFormat format = (PaperFormat) paperCombo.getSelectedItem();
            Orientation orientation = (Orientation) orientationCombo.getSelectedItem();
            return PrintArea.of(format, orientation, marginPt);
        }
        double width = ((Number) customWidthSpinner.getValue()).doubleValue();
        double height = ((Number) customHeightSpinner.getValue()).doubleValue();
        LengthUnit unit = (LengthUnit) unitCombo.getSelectedItem();
        // Custom pages are always passed as portrait; orientationCombo is only read in standard
        // mode, and the width and height spinners alone decide the shape.
        return PrintArea.custom(width, height, unit, Orientation.PORTRAIT, marginPt);
    }

    /**
     * Uses the preset DPI when an ImageResolution is selected and otherwise falls back to the
     * custom spinner. This is evaluated even for non-PNG formats, where the combo is disabled but
     * still holds a selection.
     */
    private int resolveDpi() {
        Object selected = dpiCombo.getSelectedItem();
        if (selected instanceof ImageResolution resolution) {
            return resolution.getDpi();
        }
        // Reached only when the sentinel string is selected, the single combo entry that is not an
        // ImageResolution.
        return ((Number) customDpiSpinner.getValue()).intValue();
    }

    /**
     * Returns whether the user confirmed the dialog with the OK button.
     *
     * @return {@code true} if OK was pressed
     */
    public boolean isConfirmed() {
        // Reflects only whether OK was pressed, not whether the options are valid.
        return confirmed;
    }

    /**
     * Returns the export options chosen by the user. Only meaningful when
     * {@link #isConfirmed()} returns {@code true}.
     *
     * @return the chosen options
     */
    public DiagramExportOptions getOptions() {
        // Reads the widgets again rather than a snapshot, so it reflects their state when called;
        // disposing the dialog does not clear the selections.
        ExportFormat format = (ExportFormat) formatCombo.getSelectedItem();
        // buildPrintArea is called again here and can throw for values that updatePreview had
        // quietly blanked out instead of reporting.
        return new DiagramExportOptions(format, buildPrintArea(), resolveDpi());
    }

}
