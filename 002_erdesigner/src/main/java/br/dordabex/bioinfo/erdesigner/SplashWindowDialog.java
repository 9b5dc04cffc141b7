package br.dordabex.bioinfo.erdesigner;

import br.dordabex.bioinfo.erdesigner.ui.MiniSvgRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Splash/about dialog: a dark rounded panel with an SVG background,
 * a {@code ✕} close button at the top-right, a title label and the
 * description and version below it. The text is in Portuguese, matching the
 * application UI.
 */
public class SplashWindowDialog extends JDialog {

    private static final Logger logger = Logger.getLogger(SplashWindowDialog.class.getName());

    /** Default time on screen when shown as a timed splash. */
    public static final long DEFAULT_DURATION_MILLIS = 15_000L;

    /**
     * WIDTH, HEIGHT and ARC size both the window shape and the painted background, so the two sets
     * of rounded corners line up.
     */
    private static final int WIDTH = 520;
    private static final int HEIGHT = 324;
    private static final int ARC = 24;

    /** Drives the timed auto-close; {@code null} when the dialog stays open. */
    private final Timer autoCloseTimer;


    /**
     * @param parent               the window this dialog belongs to, or
     *                             {@code null} to centre it on the screen
     * @param modal                {@code true} for a modal dialog that blocks the
     *                             caller; {@code false} for a modeless dialog
     * @param autoCloseAfterMillis milliseconds until the dialog disposes itself,
     *                             or {@code null} to leave it open until closed
     *                             manually
     */
    public SplashWindowDialog(Window parent, boolean modal, Long autoCloseAfterMillis) {
        super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        // Window.setShape requires an undecorated window, so this must come before the setShape
        // call below.
        setUndecorated(true);
        setResizable(false);
        setSize(WIDTH, HEIGHT);
        setAlwaysOnTop(true);
        // A null parent centres the dialog on the screen. This runs after setSize, so centring
        // uses the final size.
        setLocationRelativeTo(parent);
        setContentPane(buildContent());
        // Rounded window corners: the whole window shape is a rounded rect.
        setShape(new RoundRectangle2D.Double(0, 0, WIDTH, HEIGHT, ARC, ARC));

        if (autoCloseAfterMillis != null) {
            // The timer is only created here, and it runs only once started, which showTimed does.
            // intValue truncates, so durations above Integer.MAX_VALUE ms wrap around.
            autoCloseTimer = new Timer(autoCloseAfterMillis.intValue(), e -> {
                // A Swing Timer fires on the event thread, so hiding and disposing here is done on
                // that thread.
                setVisible(false);
                dispose();
            });
            // The timer fires once, not every interval.
            autoCloseTimer.setRepeats(false);
        } else {
            autoCloseTimer = null;
        }
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // windowClosed fires after dispose, including a close through the ✕ button.
                // Stopping here keeps a pending timer from firing on a window that is already
                // gone.
                if (autoCloseTimer != null) {
                    autoCloseTimer.stop();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Sobre");
        setAlwaysOnTop(true);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Use the Nimbus look and feel if it is available */
        try {
            // If Nimbus is not installed, the default look and feel stays in place.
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
            public void run() {
                // Demo display for 15 s.
                SplashWindowDialog dialog = new SplashWindowDialog(null, true,
                        DEFAULT_DURATION_MILLIS);
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                // The timer only runs once started, as showTimed does.
                dialog.autoCloseTimer.start();
                // The dialog is modal, so this call blocks until the dialog is disposed.
                dialog.setVisible(true);
            }
        });
    }

    /** Shows the timed splash relative to the screen, over 15 seconds. */
    public static void showTimed() {
        showTimed(DEFAULT_DURATION_MILLIS);
    }

    /**
     * Opens the splash as a modeless dialog relative to the screen and returns
     * immediately, auto-closing after {@code durationMillis} ms.
     *
     * @param durationMillis how long the splash stays on screen
     */
    public static void showTimed(long durationMillis) {
        SplashWindowDialog splash = new SplashWindowDialog(null, false, durationMillis);
        if (splash.autoCloseTimer != null) {
            // The countdown starts here. The dialog is modeless, so setVisible returns at once and
            // the caller is not blocked.
            splash.autoCloseTimer.start();
        }
        splash.setVisible(true);
    }

    /**
     * Opens the splash modally and blocks until it is closed manually via the
     * {@code ✕} button.
     *
     * @param owner the parent window
     */
    public static void showAndWait(Window owner)                 {
        SplashWindowDialog splash = new SplashWindowDialog(owner, true, null);
        splash.setVisible(true); // returns once the dialog is disposed
    }
    /** Background content panel: rounded dark shape with the svg background. */
    private JPanel buildContent() {
        BackgroundPanel background = new BackgroundPanel();
        background.setLayout(new GridBagLayout());
        // The insets are top 14, left 18, bottom 14, right 14 px. The larger left inset keeps the
        // text clear of the rounded edge.
        background.setBorder(BorderFactory.createEmptyBorder(14, 18, 14, 14));

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        // Only row 0 has a vertical weight. It takes all the extra height, so the button sits at
        // the top-right and the title and subtitle are pushed to the bottom.
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHEAST;
        background.add(buildCloseButton(), c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.SOUTHWEST;
        c.insets = new Insets(0, 4, 6, 0);
        background.add(buildTitleLabel(), c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(0, 4, 0, 0);
        background.add(buildSubtitleLabel(), c);

        return background;
    }

    /** Borderless, transparent {@code ✕} button that closes the dialog. */
    private JButton buildCloseButton() {
        JButton close = new JButton("\u2715"); // ✕
        close.setFocusPainted(false);
        // With no fill and no border, only the glyph is painted over the background.
        close.setContentAreaFilled(false);
        close.setBorderPainted(false);
        close.setForeground(Color.WHITE);
        close.setFont(close.getFont().deriveFont(Font.BOLD, 13f));
        close.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        close.setToolTipText("Fechar");
        // dispose triggers windowClosed, which stops any auto-close timer.
        close.addActionListener(e -> dispose());
        return close;
    }

    private JLabel buildTitleLabel() {
        JLabel label = new JLabel(ResourceBundle.getBundle("br/dordabex/bioinfo/erdesigner/Bundle")
                .getString("ERDesignerMainFrame.title"));
        label.setForeground(Color.WHITE);
        label.setFont(label.getFont().deriveFont(Font.BOLD, 26f));
        return label;
    }

    private JLabel buildSubtitleLabel() {
        JLabel label = new JLabel(
                "<html>Ferramenta Educacional de Modelagem de SGBD<br/>Versão 1.0</html>");
        label.setForeground(new Color(0xCF, 0xE9, 0xEF));
        label.setFont(label.getFont().deriveFont(Font.PLAIN, 12f));
        return label;
    }

    /**
     * Dark rounded background with the splash SVG painted over it and a
     * subtle rounded border.
     */
    private static class BackgroundPanel extends JPanel {

        /** SVG model rendered as the panel background, or {@code null} if
         *  loading it failed. */
        private final MiniSvgRenderer svg;


        BackgroundPanel() {
            // The panel is non-opaque so Swing does not fill the square corners outside the
            // rounded shape.
            setOpaque(false);
            // Loaded once when the panel is created.
            svg = loadSplashSvg();
        }

        /**
         * Loads the splash SVG from {@code resource/splash.svg} next to this class.
         *
         * @return the parsed model, or {@code null} if it could not be loaded
         */
        private static MiniSvgRenderer loadSplashSvg() {
            // A relative name resolves against this class's package directory. The result is null
            // when the resource is missing, and try-with-resources skips close for a null
            // resource.
            try (InputStream in = SplashWindowDialog.class
                    .getResourceAsStream("resource/splash.svg")) {
                if (in == null) {
                    System.out.println("recurso não encontrado no classpath");
                    return null;
                }
                return MiniSvgRenderer.load(in);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Drawing happens on a copy, so the antialiasing hint and the clip do not leak into
            // the shared Graphics.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // The dark fill goes first, so any area the SVG leaves transparent still shows the
            // dark colour.
            Shape rounded = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), ARC, ARC);
            g2.setColor(new Color(0x1B, 0x27, 0x35));
            g2.fill(rounded);

            // Clip everything below to the rounded rect so corners stay clean.
            g2.clip(rounded);

            if (svg != null) {
                svg.paint(g2, getWidth(), getHeight());
            }

            g2.dispose();

            // Subtle rounded border.
            Graphics2D border = (Graphics2D) g.create();
            border.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            border.setColor(new Color(0x3A, 0x5A, 0x6E));
            // With the 0.5 offset and the size reduced by 1, a 1 px stroke falls on whole pixels
            // inside the panel bounds.
            border.draw(new RoundRectangle2D.Double(0.5, 0.5, getWidth() - 1, getHeight() - 1, ARC, ARC));
            border.dispose();
        }

        @Override
        public Dimension getPreferredSize() {
            // The dialog's size comes from setSize, not from this preferred size.
            return new Dimension(1, 2);
        }
    }
}
