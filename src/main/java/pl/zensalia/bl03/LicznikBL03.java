/*
 * Main window of a desktop tool that connects to a counting device over a USB, automatic serial,
 * serial, TCP/IP or Bluetooth link. It shows the device name and count, and lets the user rename
 * the device, reset or set the count, format its memory and download its stored samples into a
 * local binary database. A download is merged into that database by sample time, and then a report
 * window is opened. The field bl04 holds the current session and is null while disconnected.
 * Device calls are serialized on lock across event handlers, worker threads, the silent connect
 * thread cichy and the polling timer tm. Settings are kept in licznikbl03.conf (konf) and the link
 * settings in lacze.conf (laczeKonf).
 */
package pl.zensalia.bl03;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.Preferences;

import javax.comm.CommPortIdentifier;
import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.zensalia.bl03.lacze.USB;
import pl.szob.Atrybuty;
import pl.szob.SZOBLogger;
import pl.szob.lacze.AutoCOM;
import pl.szob.lacze.Bluetooth;
import pl.szob.lacze.LaczeCOM;
import pl.szob.lacze.WIZnet;
import pl.szob.profibus.DataLayer;
import pl.szob.profibus.pbs.BL04;
import pl.szob.profibus.pbs.BL04Probka;

/**
 * Uses absolute positioning inside panelglowny, so the window layout depends on the fixed bounds
 * set in initComponents and on the 228 pixel growth added by the details panel.
 */
public class LicznikBL03 extends JFrame {

    /**
     * Link settings file, resolved against the working directory; ladujLaczeKonf reads it or
     * creates it, and zapiszLaczeKonf rewrites it after a successful TCP/IP connection.
     */
    public static final String PLIKLACZECONF = "lacze.conf";
    public ImageIcon ikonaLaduj;
    /**
     * The connect button's label doubles as connection state: polaczActionPerformed compares it
     * with POLACZ to choose between connecting and disconnecting, and polaczony swaps it.
     */
    private static final String POLACZ = "POŁĄCZ";
    private static final String ROZLACZ = "ROZŁĄCZ";
    /**
     * Buffers log entries until the details panel exists; szczActionPerformed hands this model to
     * the panel when creating it, and log() then forwards entries to the panel instead.
     */
    public DefaultListModel log = new DefaultListModel();
    /**
     * Current device session, null while disconnected; assigned only in utworzPolaczenie and
     * cleared by polaczony(false) and formWindowClosing, so every user must test it for null under
     * lock.
     */
    public BL04 bl04;
    public Properties konf;
    public Atrybuty laczeKonf;
    public NumberFormat nf;
    /**
     * Timeout argument passed to every BL04 call; it stays 3000 unless the todp property parses as
     * an integer.
     */
    public int Todp = 3000;
    /**
     * Loading indicator placed over the connect button's area; laczenie swaps the two while a
     * connection attempt runs.
     */
    private JLabel ladow = new JLabel();
    /**
     * Progress helper built in the constructor over postep and pobierz; downloads and formatting
     * register it as a change listener on bl04, and editing actions return early while
     * post.wTrakcie() is true.
     */
    public Postepowy post;
    public Konfiguracja oknoKonf;
    private Szczegoly szczPanel;
    /**
     * True only when the zensalia property matches the expected value and the reflective
     * authorization() check also succeeds.
     */
    public boolean admin = false;
    /**
     * When true, a report request connects first if needed and the download thread disconnects
     * once the memory transfer returns.
     */
    public boolean autoroz = false;
    /**
     * Defaults to true and turns false only when the autopol property is exactly "0"; it enables
     * the silent start-up connection and the five second polling timer.
     */
    public boolean autopol = true;
    /**
     * Copy of the lacze property taken by ladujKonf; utworzPolaczenie reads the property from konf
     * directly rather than this field.
     */
    public String laczeN = null;
    /**
     * Link type names matched against the lacze property; utworzPolaczenie selects by index (0
     * USB, 1 AutoCOM, 2 LaczeCOM, 3 TCPIP, 4 Bluetooth), and any other value ends up on TCP/IP.
     */
    public static final String[] nazwyL = new String[]{
        "USB",
        "AutoCOM",
        "LaczeCOM",
        "TCPIP",
        "Bluetooth"
};
    /**
     * A cancelled Timer cannot take new tasks, so odpytywacz replaces this instance each time
     * polling restarts.
     */
    public Timer tm = new Timer(true);
    /**
     * Silent start-up connection thread; its loop ends when it is interrupted or when this field
     * is set to null, which polaczActionPerformed does before any manual connect or disconnect.
     */
    private Thread cichy;
    /**
     * Small frame created on the first collapse by zwin; it hosts the ekran panel while the main
     * window is hidden and is kept for later collapses.
     */
    private JFrame oknom;
    /**
     * Both fonts are captured once, at the first collapse: the large one from ekran1's current
     * font and the small one derived from it at 16 points.
     */
    private Font czcionkaMala;
    private Font czcionkaDuza;
    /**
     * Monitor held around every group of device calls, so that polling, downloads, formatting,
     * renaming and connecting never talk to the device at the same time.
     */
    public final Object lock = new Object();
    public Raport oknoRap;
    /**
     * Time of the last successful download in milliseconds, or 0; raport skips a new download when
     * this is under 600000 ms old, and polaczony resets it on every state change.
     */
    private long ostPobieranie;
    /**
     * Limits the default-name warning in pobierzInfo to one display per run.
     */
    private boolean info1;

    /**
     * Sets Polish texts for option panes and file choosers through UIManager before any component
     * is built, then builds the UI and loads the application settings.
     */
    public LicznikBL03() {
        UIManager.put("OptionPane.yesButtonText", "Tak");
        UIManager.put("OptionPane.noButtonText", "Nie");
        UIManager.put("OptionPane.cancelButtonText", "Anuluj");
        UIManager.put("FileChooser.cancelButtonText", "Anuluj");
        UIManager.put("FileChooser.cancelButtonToolTipText", "Anuluj zapsywanie danych");
        UIManager.put("FileChooser.saveButtonText", "Zapisz");
        UIManager.put("FileChooser.saveButtonToolTipText", "Zapisz dane w wybranym pliku");
        UIManager.put("FileChooser.helpButtonText", "Pomoc");
        UIManager.put("FileChooser.acceptAllFileFilterText", "Wszystkie pliki (*.*)");
        UIManager.put("FileChooser.filesOfTypeLabelText", "Zapisz jako typ");
        UIManager.put("FileChooser.saveInLabelText", "Zapisz w");
        UIManager.put("FileChooser.newFolderAccessibleName", "Nowy folder");
        UIManager.put("FileChooser.newFolderToolTipText", "Utwórz nowy folder");
        UIManager.put("FileChooser.fileNameLabelText", "Nazwa pliku");
        UIManager.put("FileChooser.saveDialogTitleText", "Zapisz");
        UIManager.put("FileChooser.upFolderToolTipText", "Jeden poziom w górę");
        UIManager.put("FileChooser.listViewButtonToolTipText", "Lista");
        UIManager.put("FileChooser.detailsViewButtonToolTipText", "Szczegóły");
        // The component fields must exist before post is built from postep and pobierz and before
        // ladow is added to panelglowny.
        initComponents();
        panelglowny.setSize(564, 200);
        zmienTytul.setVisible(false);
        postep.setVisible(false);
        polacz.requestFocus();
        post = new Postepowy(postep, pobierz, panelglowny);
        // Fills konf; main relies on konf being non-null after construction, because it reads the
        // zwin property and ladujLaczeKonf reads lacze.
        ladujKonf();
        try {
            // A missing or unreadable icon resource leaves the default frame icon; the exception
            // is ignored.
            setIconImage(ImageIO.read(getClass().getResource("/pl/zensalia/bl03/ikona.png")));
        } catch (Exception E) {
        }
        try {
            // Without the animated resource, ladow falls back to a text message in the code below.
            ikonaLaduj = new ImageIcon(getClass().getResource("/pl/zensalia/bl03/ladowanie.gif"));
        } catch (Exception E) {
            ikonaLaduj = null;
        }
        SZOBLogger.nieLoguj(false, false);
        panelglowny.setComponentPopupMenu(menu);
        // ladow is placed in the same area as polacz (x 370, y 50), so laczenie can show one in
        // place of the other.
        panelglowny.add(ladow);
        ladow.setVisible(false);
        if (ikonaLaduj != null) {
            ladow.setIcon(ikonaLaduj);
        } else {
            ladow.setText("Proszę czekać");
        }
        ladow.setHorizontalAlignment(SwingConstants.CENTER);
        ladow.setVerticalTextPosition(SwingConstants.BOTTOM);
        ladow.setBounds(new Rectangle(370, 50, 180, 55));
    }

    /**
     * Builds a panel with no layout manager and absolute bounds. The ekran panel uses
     * GridBagLayout, where ekran1 and zmienTytul share row 0 and only one of them is visible at a
     * time, and model and ekran2 share row 1, with model anchored to the south-east corner.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        menu = new JPopupMenu();
        menuZwin = new JMenuItem();
        panelglowny = new JPanel();
        panelglowny.setSize(564, 200);
        logo = new JLabel();
        tytul = new JLabel();
        polacz = new JButton();
        pobierz = new JButton();
        konfig = new JButton();
        ekran = new JPanel();
        model = new JLabel();
        ekran1 = new JLabel();
        ekran2 = new JLabel();
        zmienTytul = new JTextField();
        info = new JLabel();
        szcz = new JToggleButton();
        postep = new JProgressBar();

        menuZwin.setText("Zwiń");
        menuZwin.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuZwinActionPerformed(evt);
            }
        });
        menu.add(menuZwin);

        // EXIT_ON_CLOSE runs after the windowClosing listener below, so formWindowClosing can end
        // the device session and save settings before the process exits.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("SZOB Lite 2.6 - ACME");
        setBackground(new Color(255, 255, 255));
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        panelglowny.setBackground(new Color(255, 255, 255));
        panelglowny.setMaximumSize(new Dimension(564, 400));
        panelglowny.setMinimumSize(new Dimension(564, 200));
        // With a null layout every child needs explicit bounds, which is why each add below is
        // followed by setBounds.
        panelglowny.setLayout(null);

        logo.setBackground(new Color(255, 255, 255));
        logo.setIcon(new ImageIcon(getClass().getResource("/pl/zensalia/bl03/logo.png")));
        logo.setCursor(new Cursor(Cursor.HAND_CURSOR));
        logo.setFocusable(false);
        logo.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                logoMouseClicked(evt);
            }
        });
        panelglowny.add(logo);
        logo.setBounds(363, 0, 200, 45);

        tytul.setBackground(Color.white);
        tytul.setFont(new Font("Helvetica", Font.PLAIN, 48));
        tytul.setForeground(new Color(112, 161, 48));
        tytul.setIcon(new ImageIcon(getClass().getResource("/pl/zensalia/bl03/litelogo.jpg")));
        tytul.setText("SZOB");
        tytul.setFocusable(false);
        tytul.setHorizontalTextPosition(SwingConstants.LEFT);
        tytul.setIconTextGap(10);
        panelglowny.add(tytul);
        tytul.setBounds(0, 2, 340, 45);

        polacz.setFont(new Font("Tahoma", Font.PLAIN, 14));
        polacz.setMnemonic('p');
        polacz.setText("POŁĄCZ");
        polacz.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                polaczActionPerformed(evt);
            }
        });
        panelglowny.add(polacz);
        polacz.setBounds(370, 50, 180, 40);

        pobierz.setFont(new Font("Tahoma", Font.PLAIN, 14));
        pobierz.setMnemonic('d');
        pobierz.setText("Raport");
        pobierz.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pobierzActionPerformed(evt);
            }
        });
        panelglowny.add(pobierz);
        pobierz.setBounds(370, 123, 180, 35);

        konfig.setFont(new Font("Tahoma", Font.PLAIN, 14));
        konfig.setMnemonic('k');
        konfig.setText("Konfiguracja");
        // Stays disabled until polaczony(true) enables it.
        konfig.setEnabled(false);
        konfig.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                konfigActionPerformed(evt);
            }
        });
        panelglowny.add(konfig);
        konfig.setBounds(370, 160, 180, 35);

        ekran.setBackground(new Color(255, 255, 255));
        ekran.setBorder(new SoftBevelBorder(BevelBorder.RAISED, new Color(153, 153, 153), new Color(0, 0, 0), new Color(204, 204, 204), new Color(153, 153, 153)));
        ekran.setComponentPopupMenu(menu);
        ekran.setEnabled(false);
        ekran.setFocusable(false);
        ekran.setLayout(new GridBagLayout());

        model.setFont(new Font("Lucida Console", Font.PLAIN, 9));
        model.setHorizontalAlignment(SwingConstants.RIGHT);
        // The model label sits in the same grid cell as the counter but is anchored south-east
        // with small insets, so it appears in the panel's corner.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 3, 3);
        ekran.add(model, gridBagConstraints);

        ekran1.setFont(new Font("Courier New", Font.BOLD, 30));
        ekran1.setHorizontalAlignment(SwingConstants.LEFT);
        ekran1.setText("Licznik przejsc");
        ekran1.setEnabled(false);
        ekran1.setFocusable(false);
        ekran1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                ekran1MouseClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        ekran.add(ekran1, gridBagConstraints);

        ekran2.setFont(ekran1.getFont());
        ekran2.setHorizontalAlignment(SwingConstants.CENTER);
        ekran2.setText("0000000");
        ekran2.setEnabled(false);
        ekran2.setFocusable(false);
        ekran2.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                ekran2MouseClicked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        ekran.add(ekran2, gridBagConstraints);

        zmienTytul.setBackground(new Color(234, 255, 234));
        zmienTytul.setColumns(18);
        zmienTytul.setFont(ekran1.getFont());
        zmienTytul.setHorizontalAlignment(SwingConstants.LEFT);
        zmienTytul.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                zmienTytulKeyReleased(evt);
            }
        });
        // Same cell and constraints as ekran1 (apart from insets), so the name editor appears
        // exactly where the name label was hidden.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 6, 0, 6);
        ekran.add(zmienTytul, gridBagConstraints);

        panelglowny.add(ekran);
        ekran.setBounds(20, 50, 320, 100);

        info.setFocusable(false);
        panelglowny.add(info);
        info.setBounds(370, 100, 180, 20);

        szcz.setFont(szcz.getFont().deriveFont(szcz.getFont().getSize() - 1f));
        szcz.setMnemonic('s');
        szcz.setText("Szczegóły");
        szcz.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                szczActionPerformed(evt);
            }
        });
        panelglowny.add(szcz);
        szcz.setBounds(2, 175, 100, 22);

        postep.setBackground(new Color(255, 255, 255));
        // The bar's range is 0 to 200; the values are supplied through post.
        postep.setMaximum(200);
        postep.setFocusable(false);
        panelglowny.add(postep);
        // Shares the area of the info label at y 100; downloads and formatting hide info while
        // this bar is shown.
        postep.setBounds(370, 100, 180, 14);

        // The content pane is fixed at 564 by 200; szczActionPerformed changes the frame size
        // directly when it shows the details panel.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panelglowny, GroupLayout.PREFERRED_SIZE, 564, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panelglowny, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
        );
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void ekran1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_ekran1MouseClicked
        // Only a double click opens the editor; zmianaTytulu also refuses while disconnected or
        // while a transfer runs.
        if (evt.getClickCount() > 1) {
            zmianaTytulu();
        }
    }//GEN-LAST:event_ekran1MouseClicked

    private void ekran2MouseClicked(MouseEvent evt) {//GEN-FIRST:event_ekran2MouseClicked
        // Ctrl with a double click sets a new count, and a plain double click resets it; ekran1 is
        // enabled only while connected, so both are ignored when offline.
        if (evt.isControlDown()) {
            if (ekran1.isEnabled() && evt.getClickCount() > 1) {
                ustawStan();
            }
        } else if (ekran1.isEnabled() && evt.getClickCount() > 1) {
            kasuj();
        }
    }//GEN-LAST:event_ekran2MouseClicked

    /**
     * Caps the text at 16 characters on every key release. Enter sends the name and then falls
     * through into the Escape case, so both keys close the editor, while any other key returns and
     * keeps it open. When sending fails, the catch runs before the closing steps, so the editor
     * stays open.
     */
    private void zmienTytulKeyReleased(KeyEvent evt) {//GEN-FIRST:event_zmienTytulKeyReleased
        try {
            if (zmienTytul.getText().length() > 16) {
                zmienTytul.setText(zmienTytul.getText().substring(0, 16));
            }
            switch (evt.getKeyCode()) {
                case KeyEvent.VK_ENTER:
                    zmienTytul(zmienTytul.getText());
                case KeyEvent.VK_ESCAPE:
                    break;
                default:
                    return;
            }
            // Clears the editor, hides it and shows the name label again; this is reached only for
            // Enter or Escape.
            zmienTytul.setText(null);
            zmienTytul.setVisible(false);
            ekran1.setVisible(true);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(panelglowny, e.getMessage(), "Błąd", JOptionPane.ERROR_MESSAGE);
            log(e);
            info.setText("Nie ustawiono nazwy.");
        }
    }//GEN-LAST:event_zmienTytulKeyReleased

    /**
     * Stops the silent start-up thread first so that it cannot connect at the same time.
     * Connecting runs in a SwingWorker and checks bl04 again under lock, because the silent thread
     * or the timer may already have connected. Disconnecting cancels polling before
     * polaczony(false) clears the session. The download thread also calls this with a null event
     * to disconnect.
     */
    private void polaczActionPerformed(ActionEvent evt) {//GEN-FIRST:event_polaczActionPerformed
        if (cichy != null) {
            try {
                // Interrupting wakes the thread from sleep, and clearing the field makes its loop
                // return even if the interrupt lands outside a sleep.
                cichy.interrupt();
                cichy = null;
            } catch (Exception E) {
            }
        }
        if (POLACZ.equals(polacz.getText())) {
            if (bl04 == null) {
                new SwingWorker() {
                    @Override
                    protected Object doInBackground() throws Exception {
                        synchronized (lock) {
                            if (bl04 == null) {
                                laczenie(true);
                                polacz();
                            }
                        }
                        return null;
                    }
                }.execute();
            }
        } else {
            // Cancelling the timer here stops it from reconnecting on its next tick, which
            // polaczony(false) alone would not prevent.
            tm.cancel();
            tm.purge();
            synchronized (lock) {
                polaczony(false);
            }
        }

    }//GEN-LAST:event_polaczActionPerformed

    /**
     * Creates the details panel on first use and hands it the buffered log. Showing it places it
     * at y 200 and grows the frame by 228 pixels. Hiding it shrinks the frame by the same amount
     * and saves both the application settings and the panel's own state.
     */
    private void szczActionPerformed(ActionEvent evt) {//GEN-FIRST:event_szczActionPerformed
        if (szczPanel == null) {
            szczPanel = new Szczegoly(this);
            szczPanel.setListModel(log);
        }
        Dimension d = getSize();
        if (szcz.isSelected()) {
            szczPanel.setVisible(true);
            add(szczPanel);
            szczPanel.setBounds(0, 200, 564, 228);
            d.setSize(d.getWidth(), d.getHeight() + 228);
            setSize(d);
        } else {
            remove(szczPanel);
            d.setSize(d.getWidth(), d.getHeight() - 228);
            setSize(d);
            zapiszKonf();
            szczPanel.zapisz();
        }
    }//GEN-LAST:event_szczActionPerformed

    private void pobierzActionPerformed(ActionEvent evt) {//GEN-FIRST:event_pobierzActionPerformed
        raport();
}//GEN-LAST:event_pobierzActionPerformed

    /**
     * Returns early while a transfer runs. The modal dialog is shown from a separate thread so
     * that this handler returns at once. The finally block restores the label and re-enables the
     * button only if a session still exists.
     */
    private void konfigActionPerformed(ActionEvent evt) {//GEN-FIRST:event_konfigActionPerformed
        if (post.wTrakcie()) {
            return;
        }
        final String etyk=konfig.getText();
        konfig.setText("Czekaj...");
        konfig.setEnabled(false);
        if (oknoKonf == null) {
            oknoKonf = new Konfiguracja(LicznikBL03.this, true, this);
            // The timeout is copied into bl04 only when the dialog is first created; later
            // sessions receive it from utworzPolaczenie.
            if (bl04 != null) {
                bl04.Todp = Todp;
            }
        }
        final Konfiguracja ok=oknoKonf;
        final Thread t=new Thread(){
            @Override
            public void run() {
                try {
                    ok.setVisible(true);
                } finally {
                    konfig.setText(etyk);
                    if (bl04 != null) {
                        konfig.setEnabled(true);
                    }
                }
            }
        };
        t.setName("SZOBLite-konfiguracja-pokaz");
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }//GEN-LAST:event_konfigActionPerformed

    /**
     * Opens a web address through the Windows cmd start command; any failure, including on other
     * systems, is ignored.
     */
    private void logoMouseClicked(MouseEvent evt) {//GEN-FIRST:event_logoMouseClicked
        try {
            Runtime.getRuntime().exec("cmd /C \"start http://www.vendor.example/\"");
        } catch (Exception E) {
        }
    }//GEN-LAST:event_logoMouseClicked

    /**
     * Each step has its own try, so a null bl04 or a missing details panel does not skip the later
     * steps. The session end sequence is sent first, then settings are saved and the link is
     * closed. Settings are saved before the link close, so they are written even when bl04 is
     * null.
     */
    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        try {
            bl04.End_Seq(Todp);
        } catch (Exception E) {
        }
        try {
            zapiszKonf();
            bl04.M.lacze.close();
            bl04 = null;
        } catch (Exception E) {
        }
        try {
            szczPanel.zapisz();
        } catch (Exception E) {
        }
    }//GEN-LAST:event_formWindowClosing

    private void menuZwinActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuZwinActionPerformed
        // Collapses while the main window is visible and restores it otherwise.
        zwin(isVisible());
}//GEN-LAST:event_menuZwinActionPerformed

    /**
     * Selects Nimbus when installed and builds the window on the event thread. When autopol is
     * set, it starts a low-priority daemon thread that waits 800 ms and then tries to connect
     * every 5 s until a session exists or the thread is cancelled. It then shows either the
     * collapsed or the full window according to the saved zwin flag, and installs the Klawisze key
     * dispatcher.
     */
    public static void main(String args[]) {
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (Exception e) {
        }

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                final LicznikBL03 okno = new LicznikBL03();
                // Loads the link settings before the silent thread calls utworzPolaczenie, which
                // reads laczeKonf.
                okno.ladujLaczeKonf();
                if (okno.autopol) {
                    okno.cichy = new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(800);
                                while (true) {
                                    try {
                                        synchronized (okno.lock) {
                                            // Stops once a session exists by any path, or once
                                            // polaczActionPerformed has set cichy to null.
                                            if (okno.bl04 != null || okno.cichy == null) {
                                                return;
                                            }
                                            // Here the order is connect, mark connected, read
                                            // info, then start polling, all inside one lock hold;
                                            // polacz uses a slightly different order.
                                            okno.utworzPolaczenie(null, null);
                                            okno.polaczony(true);
                                            okno.pobierzInfo();
                                            okno.odpytywacz();
                                        }
                                    } catch (InterruptedException iE) {
                                        return;
                                    } catch (InterruptedIOException iioE) {
                                        return;
                                    } catch (Exception E) {
                                        System.out.println("Nie połaczono");
                                        E.printStackTrace();
                                    }
                                    if (isInterrupted()) {
                                        return;
                                    }
                                    sleep(5000);
                                }
                            } catch (Exception E) {
                            }
                        }
                    };
                    okno.cichy.setName("SZOBLite-loczenie-ciche");
                    okno.cichy.setPriority(Thread.MIN_PRIORITY);
                    okno.cichy.setDaemon(true);
                    okno.cichy.start();
                }
                // Boolean.valueOf of a missing property is false, so the full window is shown on a
                // first run.
                if (Boolean.valueOf(okno.konf.getProperty("zwin"))) {
                    okno.zwin(true);
                } else {
                    okno.setVisible(true);
                }
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new Klawisze(okno));
            }
        });
    }
    /**
     * Moves the ekran panel between the main window and a small always-on-top frame, switching its
     * fonts to 16 points or back. The small frame is positioned from the oknom.x and oknom.y
     * properties when they parse; otherwise it is placed 330 by 130 pixels in from the screen's
     * right and bottom edges, for example at 1590,950 on a 1920 by 1080 screen. The chosen state
     * is saved under zwin.
     */
    public void zwin(boolean tak) {
        if (oknom == null) {
            oknom = new JFrame(getTitle());
            oknom.setResizable(false);
            try {
                oknom.setAlwaysOnTop(true);
            } catch (Exception E) {
            }
            oknom.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            oknom.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));
            oknom.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    formWindowClosing(e);
                }
            });
            oknom.addComponentListener(new ComponentListener() {
                public void componentResized(ComponentEvent e) {
                }

                public void componentMoved(ComponentEvent e) {
                    try {
                        // Moves are recorded only in konf; they reach disk on the next zapiszKonf,
                        // for example when zwin saves its state.
                        konf.setProperty("oknom.x", String.valueOf(e.getComponent().getX()));
                        konf.setProperty("oknom.y", String.valueOf(e.getComponent().getY()));
                    } catch (Exception Err) {
                    }

                }

                public void componentShown(ComponentEvent e) {
                }

                public void componentHidden(ComponentEvent e) {
                }
            });
            try {
                int x = Integer.parseInt(konf.getProperty("oknom.x"));
                int y = Integer.parseInt(konf.getProperty("oknom.y"));
                oknom.setLocation(x, y);
            } catch (Exception E) {
                GraphicsConfiguration gC = getGraphicsConfiguration();
                if (gC != null) {
                    Rectangle b = gC.getBounds();
                    oknom.setLocation(b.width - 330, b.height - 130);
                }
            }
            if (czcionkaMala == null) {
                // Taken while ekran1 still has its large font, so restoring later returns to the
                // original size.
                czcionkaDuza = ekran1.getFont();
                czcionkaMala = czcionkaDuza.deriveFont(16f);
            }
        }
        model.setVisible(!tak);
        if (tak) {
            ekran1.setFont(czcionkaMala);
            ekran2.setFont(czcionkaMala);
            zmienTytul.setFont(czcionkaMala);
            // A Swing component has one parent, so adding ekran here removes it from panelglowny,
            // and adding it back in the else branch moves it home.
            oknom.getContentPane().add(ekran);
            oknom.pack();
            oknom.setVisible(tak);
            setVisible(false);
            menuZwin.setText("Rozwiń");
        } else {
            ekran1.setFont(czcionkaDuza);
            ekran2.setFont(czcionkaDuza);
            zmienTytul.setFont(czcionkaDuza);
            oknom.setVisible(false);
            // dispose releases the native window, but the field keeps the frame, so the next
            // collapse reuses it and pack displays it again.
            oknom.dispose();
            panelglowny.add(ekran);
            ekran.setBounds(30, 50, 320, 100);
            this.pack();
            setVisible(true);
            menuZwin.setText("Zwiń");
        }
        konf.setProperty("zwin", String.valueOf(tak));
        zapiszKonf();
    }

    /**
     * Returns early during a transfer and asks for confirmation only when the counter display is
     * enabled, which means connected. It resets the device under lock and shows 0 through nf, for
     * example "00000000"; failures are only logged.
     */
    public void kasuj() {
        if (post.wTrakcie()) {
            return;
        }
        if (ekran2.isEnabled() && JOptionPane.showConfirmDialog(panelglowny,
                "Skasować licznik?",
                "Kasowanie licznikia",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            try {
                synchronized (lock) {
                    bl04.kasuj(Todp, (byte) 0);
                    ekran2.setText(nf.format(0));
                }
            } catch (Exception E) {
                log(E);
            }
        }
    }

    /**
     * Returns early during a transfer or while disconnected; otherwise it swaps the name label for
     * the editor, prefilled with the current name and fully selected, so typing replaces it.
     */
    public void zmianaTytulu() {
        if (post.wTrakcie()) {
            return;
        }
        if (!ekran1.isEnabled()) {
            return;
        }
        ekran1.setVisible(false);
        zmienTytul.setText(ekran1.getText());
        zmienTytul.setVisible(true);
        zmienTytul.requestFocus();
        zmienTytul.setSelectionStart(0);
        zmienTytul.setSelectionEnd(zmienTytul.getText().length());
    }

    /**
     * Pads names shorter than 16 characters with spaces to exactly 16, for example "Hala" gets 12
     * spaces, then writes the name to the device and shows it. Longer input is not cut here; the
     * key handler caps it at 16. Exceptions reach the caller, which reports them.
     */
    public void zmienTytul(String s) throws Exception {
        synchronized (lock) {
            if (s.length() < 16) {
                StringBuilder sb = new StringBuilder(s);
                for (int i = 0; i < 16 - s.length(); i++) {
                    sb.append(' ');
                }
                s = sb.toString();
            }
            bl04.ustawTytul(Todp, s);
            ekran1.setText(s);
        }
    }

    /**
     * Runs on the connect worker under lock, or on the event thread when raport calls it. It saves
     * the open details panel, stops polling and listens for link progress, and the listener echoes
     * status strings and the selected serial port into the info label and the log. On success it
     * reads the device info, starts polling and marks the window connected; on failure it shows
     * the error and restores the connect button.
     */
    private void polacz() {
        if (szcz.isSelected()) {
            szczPanel.zapisz();
        }
        tm.cancel();
        tm.purge();
        ChangeListener cl = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (e.getSource() instanceof String) {
                    String s = (String) e.getSource();
                    info.setText(s);
                    log(s);
                } else if (e.getSource() instanceof CommPortIdentifier) {
                    CommPortIdentifier port = (CommPortIdentifier) e.getSource();
                    String s = "Połączono na porcie " + port.getName();
                    info.setText(s);
                    log(s);
                }
            }
        };
        // Loads the link settings only if they are not already in memory; the returned file is
        // passed on to utworzPolaczenie.
        File f=ladujLaczeKonf();
        try {
            utworzPolaczenie(cl, f);
            pobierzInfo();
            odpytywacz();
            polaczony(true);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(panelglowny, e.getMessage(), "Błąd", JOptionPane.ERROR_MESSAGE);
            log(e);
            e.printStackTrace();
            info.setText(e.getMessage());
            laczenie(false);
        }
    }

    /**
     * While connecting, it hides the connect button behind the loading indicator and disables
     * configuration and details. Calling it with false reverses this, which polaczony does on
     * every state change.
     */
    protected void laczenie(boolean tak) {
        if (tak) {
            info.setText(null);
            postep.setVisible(false);
        }
        polacz.setVisible(!tak);
        ladow.setVisible(tak);
        konfig.setEnabled(!tak);
        szcz.setEnabled(!tak);
    }

    /**
     * Applies the connected or disconnected look. A worker fades the panel background's saturation
     * between 0 and 0.4 in steps of 0.01, sleeping 25 ms per step, which is about 40 steps or one
     * second; the hue stays fixed. It enables the device actions while connected and locks the
     * details panel's link settings. On disconnect it hides the configuration dialog, closes the
     * link and clears bl04. Polling is not stopped here.
     */
    public void polaczony(final boolean tak) {
        final float[] hsb = {0.3611111f, 0f, 1f};
        laczenie(false);
        try {
            float st = 0;
            float sp = 0.4f;
            float kr = 0.01f;
            if (!tak) {
                new SwingWorker<Object,Object>() {
                    @Override
                    protected Object doInBackground() throws Exception {
                        // Counts saturation down for the disconnect fade; the worker's return
                        // value is not read.
                        for (float i = sp; i > st; i = i - kr) {
                            hsb[1] = i;
                            ekran.setBackground(Color.getHSBColor(hsb[0], hsb[1], hsb[2]));
                            Thread.sleep(25);
                        }
                        return ekran;
                    }
                }.execute();
                polacz.setText(POLACZ);
                polacz.setMnemonic('p');
            } else {
                new SwingWorker<Object,Object>() {
                    @Override
                    protected Object doInBackground() throws Exception {
                        for (float i = st; i < sp; i = i + kr) {
                            hsb[1] = i;
                            ekran.setBackground(Color.getHSBColor(hsb[0], hsb[1], hsb[2]));
                            Thread.sleep(25);
                        }
                        return ekran;
                    }
                }.execute();
                polacz.setText(ROZLACZ);
                polacz.setMnemonic('r');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        konfig.setEnabled(tak);
        pobierz.setEnabled(tak);
        if (szczPanel != null) {
            // Link settings in the details panel stay frozen while connected, so they cannot
            // change under an open session.
            szczPanel.typLacza.setEnabled(!tak);
            szczPanel.limitCzasu.setEnabled(!tak);
            szczPanel.laczeKonfPanel.setEnabled(!tak);
            try {
                szczPanel.laczeKonfPanel.getViewport().getView().setEnabled(!tak);
            }catch(Exception E){}
            szczPanel.polaczPanel.setEnabled(!tak);
        }
        if (tak) {
            pobierz.requestFocusInWindow();
        } else {
            polacz.requestFocusInWindow();
        }
        ekran.setEnabled(tak);
        ekran1.setEnabled(tak);
        ekran2.setEnabled(tak);
        // The counter is drawn grey when autopol is off, because the count is then not refreshed
        // by polling.
        ekran2.setForeground(autopol ? ekran1.getForeground() : Color.GRAY);
        zmienTytul.setEnabled(tak);
        if (!tak) {
            model.setText(null);
        }
        if (!tak) {
            if (oknoKonf != null) {
                oknoKonf.setVisible(false);
            }
            try {
                info.setText("Rozłaczono");
                bl04.M.lacze.close();
            } catch (Exception Err) {
            }
            bl04 = null;
        } else {
            info.setText(null);
        }
        // Resetting forces the next report request to download again instead of reusing the last
        // database.
        ostPobieranie=0;
    }

    /**
     * Entries go to the buffered model until the details panel exists; after that the panel
     * receives them directly.
     */
    public void log(Object o) {
        if (szczPanel == null) {
            log.addElement(o);
        } else {
            szczPanel.addLog(o);
        }
    }

    /**
     * Reads licznikbl03.conf from the working directory; a missing or unreadable file leaves an
     * empty konf with the default field values. In the inner try, the first failure stops the
     * remaining assignments but keeps the earlier ones; for example, a missing todp makes parseInt
     * throw and Todp stays 3000.
     */
    private void ladujKonf() {
        FileInputStream is = null;
        try {
            konf = new Properties();
            is = new FileInputStream("licznikbl03.conf");
            konf.load(is);
            laczeN = konf.getProperty("lacze");
            try {
                admin = "<ADMIN_PASSWORD>".equals(konf.getProperty("zensalia")) && authorization();
                autoroz = "1".equals(konf.getProperty("autoroz"));
                autopol = !"0".equals(konf.getProperty("autopol"));
                Todp = Integer.parseInt(konf.getProperty("todp"));
            } catch (Exception err) {
            }
        } catch (Exception E) {
            konf = new Properties();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception E) {
            }
        }
    }

    /**
     * Looks up a licensing class by reflection and calls its static authorization method with a
     * fixed key; it returns true only when the class exists and the call returns non-null, and
     * false on any exception.
     */
    public static boolean authorization() {
        try{
            Class licClass=Class.forName("pl.zensalia.licencjebacom.LicencjeZENSALIA");
            Method method=licClass.getDeclaredMethod("authorization", String.class);
            return method.invoke(null, "bl04v2") != null;
        }catch(Exception E){
            return false;
        }
    }

    /**
     * Each change is written through to disk at once, so a crash after this call loses nothing.
     */
    public void setProperty(String k, String w) {
        if (konf == null) {
            konf = new Properties();
        }
        konf.setProperty(k, w);
        zapiszKonf();
    }

    /**
     * Writes laczeKonf as UTF-8 and closes the stream through try-with-resources; exceptions
     * propagate, so a failed write surfaces in utworzPolaczenie's caller.
     */
    public void zapiszLaczeKonf() throws Exception {
        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(PLIKLACZECONF), "utf8")) {
            laczeKonf.zapisz(osw);
        }
    }

    /**
     * Stores konf without a header comment and ignores every failure; it does nothing while konf
     * is null.
     */
    private void zapiszKonf() {
        FileOutputStream os = null;
        try {
            if (konf != null) {
                os = new FileOutputStream("licznikbl03.conf");
                konf.store(os, null);
            }
        } catch (Exception E) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception E) {
            }
        }
    }

    /**
     * Clears the device memory on a worker thread, holding the lock for the clear only, with post
     * registered on bl04 to follow progress. The elapsed time is logged to one decimal place:
     * 12345 ms becomes 12345 / 100 = 123, then / 10f = 12.3 s. The UI is restored and the
     * completion message logged even after an exception.
     */
    public void formatuj() {
        Thread t=new Thread() {
            @Override
            public void run() {
                long t0 = System.currentTimeMillis();
                try {
                    synchronized (lock) {
                        log("Formatowanie");
                        postep.setVisible(true);
                        info.setVisible(false);
                        post.start();
                        bl04.addChangeListener(post);
                        bl04.czyscPamiec();
                    }
                } catch (Exception E) {
                    log(E);
                }
                String s2 = "Zakończono formatowanie";
                log(s2 + ". W czasie " + ((System.currentTimeMillis() - t0) / 100 / 10f) + " [s]");
                info.setText(s2);
                postep.setVisible(false);
                info.setVisible(true);
            }
        };
        t.setName("SZOBLite-formatowanie");
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Disables the main buttons and hides any old report, then runs a worker thread that, under
     * lock, streams device memory into a buffer with initial size 0x10000. post is told to call
     * the listener al at the end: a non-null event means a link error and disconnects, while null
     * merges the samples into the database, logs the counts and opens the report. When autoroz is
     * set, the thread disconnects once pamiec returns.
     */
    public void pobierzDane() {
        //Pobieranie danych z licznika
        pobierz.setEnabled(false);
        polacz.setEnabled(false);
        konfig.setEnabled(false);
        postep.setVisible(true);
        info.setVisible(false);
        if (oknoRap != null) {
            oknoRap.setVisible(false);
            oknoRap.dispose();
        }
        Thread t=new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        final ByteOS os = new ByteOS(0x10000);
                        ActionListener al = new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                if (e != null) {
                                    //Błąd połączenia
                                    polaczony(false);
                                    log("Rozłączono z powodu błędu. Spróbuj połaczyć ponownie.");
                                    log(e.getSource());
                                    return;
                                }
                                try{
                                // With autosyn set to "1", the device clock is set first and the
                                // device restarted; a failed sync is logged and the merge still
                                // runs.
                                if ("1".equals(konf.getProperty("autosyn"))) {
                                    String s = "Synchronizowanie czasu licznika: ";
                                    try{
                                        bl04.czas(null);
                                        log(s + new Date());
                                        try {
                                            bl04.restart(Todp);
                                        } catch (Exception E3) {}
                                    }catch(Exception E2){
                                        log(s+E2);
                                    }
                                }
                                // Samples parsed from the downloaded buffer and sorted by
                                // BL04Probka.sortuj; the merge below expects them ordered by time.
                                List<BL04Probka> listaP=BL04Probka.sortuj(os.getIS());
                                // The database file name comes from the device title and link
                                // settings, so each device and link pair gets its own file.
                                Path plik = wybierzPlikBazy();
                                int n=0,n0=0;
                                if(Files.exists(plik)){
                                    // Writes the merged result to a temporary file and copies it
                                    // over the database only after the merge completes; the
                                    // finally block deletes the temporary file either way.
                                    Path plikT=Files.createTempFile(null, null);
                                    try {
                                        //Znalezienie miejsca w pliku bazy, od którego zacząć dopisywanie
                                        try (InputStream we = Files.newInputStream(plik, StandardOpenOption.READ);
                                            OutputStream wy = Files.newOutputStream(plikT, StandardOpenOption.WRITE)) {
                                            // An empty download makes get(0) throw, which reaches
                                            // koniecPobierania with the exception.
                                            BL04Probka pierwsza=listaP.get(0);
                                            if(pierwsza.czas()==null)System.out.println("p0.czas()==null");
                                            BL04Probka pZ=null;
                                            BL04Probka pi=BL04Probka.nast(we);
                                            if(pi!=null)n0++;
                                            // Copies stored samples that are older than the first
                                            // new sample, stopping at the first one at or after
                                            // it. Stored samples without a time are counted in n0
                                            // but not written.
                                            while(pi!=null){
                                                Date piT=pi.czas();
                                                if(piT!=null){
                                                    if(piT.after(pierwsza.czas())||piT.equals(pierwsza.czas())){
                                                        break;
                                                    }
                                                    pi.wpisz(wy);n++;
                                                }else System.out.println("pi.czas()==null");
                                                pi=BL04Probka.nast(we);
                                                if(pi!=null)n0++;
                                            }
                                            // All downloaded samples follow. For example, with
                                            // stored times 1 to 6 and downloaded times 3 to 7, the
                                            // result is 1, 2 from the file, then 3 to 7 from the
                                            // device.
                                            for(BL04Probka pr:listaP){
                                                pr.wpisz(wy);n++;
                                            }
                                            pZ=listaP.get(listaP.size()-1);
                                            // Skips stored samples up to and including the last
                                            // new sample's time, so overlapping stored entries are
                                            // replaced by the downloaded ones.
                                            while(pi!=null&&(pi.czas().before(pZ.czas())||pi.czas().equals(pZ.czas()))){
                                                pi=BL04Probka.nast(we);
                                                if(pi!=null)n0++;
                                            }
                                            // Copies whatever stored samples remain after the
                                            // downloaded range. In the example above nothing
                                            // remains, so n = 7 and n0 = 6, and one added sample
                                            // is logged.
                                            while(pi!=null){
                                                pi.wpisz(wy);n++;
                                                pi=BL04Probka.nast(we);
                                                if(pi!=null)n0++;
                                            }
                                        }
                                        Files.copy(plikT, plik, StandardCopyOption.REPLACE_EXISTING);
                                    } finally {
                                        Files.deleteIfExists(plikT);
                                    }
                                }else{
                                    // First download for this device: creates the dane directory
                                    // if needed and writes the sorted samples to a new file;
                                    // CREATE_NEW fails if the file appeared in the meantime.
                                    Files.createDirectories(plik.getParent());
                                    try(OutputStream wy = Files.newOutputStream(plik,StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)){
                                        for (BL04Probka pr : listaP) {
                                            pr.wpisz(wy);n++;
                                        }
                                    }
                                    os.close();
                                }
                                log("Liczba próbek w bazie:\t"+n);
                                // n counts samples written to the database and n0 counts samples
                                // read from the old file, so n - n0 is the net number of samples
                                // added.
                                log("Liczba dodanych próbek:\t"+(n-n0));
                                koniecPobierania(null);
                                // Recorded only after a successful merge, so raport can reuse this
                                // database for the next 10 minutes.
                                ostPobieranie=System.currentTimeMillis();
                                otworzRaport(plik);
                                } catch (Exception E) {
                                    koniecPobierania(E);
                                    E.printStackTrace();
                                }
                            }
                        };
                        log("Pobieranie danych z licznika.");
                        // The listener is registered before the transfer starts, so post can
                        // report the end of this download to it.
                        post.zglosKoniecDo(al);
                        post.start();
                        bl04.addChangeListener(post);
                        bl04.pamiec(os);
                    }
                    if(autoroz&&bl04!=null){
                        //Rozłączanie
                        polaczActionPerformed(null);
                    }
                } catch (Exception E) {
                    koniecPobierania(null);
                }
            }
        };
        t.setName("SZOBLite-dane");
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }
    
    /**
     * Decides between downloading and only showing a report. Connected with a download in the last
     * 600000 ms (for example 300000 ms ago) reopens the existing database; connected otherwise
     * downloads. When disconnected with autoroz, it connects synchronously on the event thread and
     * downloads if that worked. Otherwise it opens the last recorded database, and report failures
     * are ignored.
     */
    public void raport(){
        if(bl04!=null){
            if(ostPobieranie>0&&System.currentTimeMillis()-ostPobieranie<600000){
                try{
                otworzRaport(wybierzPlikBazy());
                }catch(Exception E){}
            }else pobierzDane();
        }else if(autoroz){
            polacz();
            if(bl04!=null){
                pobierzDane();
            }
        }else{
            try{
            otworzRaport(wybierzPlikBazy());
            }catch(Exception E){}
        }
    }
    
    /**
     * Builds the database path dane/<hex>.bin from an MD5 of the device title bytes followed by
     * the serialized link settings, as 32 uppercase hex characters. It saves the hash and title as
     * baza and tytul. If serializing the link settings fails, only the title is hashed. When
     * disconnected, it returns the saved baza path, or null if none was ever saved.
     */
    private Path wybierzPlikBazy() throws NoSuchAlgorithmException, Exception{
        String nazwa;
        if(bl04!=null){
            MessageDigest md = MessageDigest.getInstance("MD5");
            if(bl04.tytul==null){
                // Reads the title from the device when it is not already cached on bl04.
                bl04.tytul(Todp);
            }
            md.update(bl04.tytul.getBytes());
            try {
                StringWriter stwr = new StringWriter(50);
                bl04.M.lacze.conf.zapisz(stwr);
                String str = stwr.toString();
                md.update(str.getBytes());
            } catch (Throwable E) {
                E.printStackTrace();
            }
            byte[] tab = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : tab) {
                sb.append(String.format("%02X", b));
            }
            md.reset();
            nazwa=sb.toString();
            // Each setProperty writes the settings file, so the name remains available later
            // without a connection.
            setProperty("baza", nazwa);
            setProperty("tytul", bl04.tytul);
        }else{
            nazwa=konf.getProperty("baza");
            if(nazwa==null)return null;
        }
        return Paths.get("dane", nazwa+".bin");
    }
    /**
     * Creates the report window once and reuses it. It passes the saved device title and the
     * database path, centres the window on the current screen bounds and generates the report.
     */
    private void otworzRaport(Path plik) {
        if(oknoRap==null){
            oknoRap=new Raport();
        }
        String t=konf.getProperty("tytul");
        oknoRap.tytul(t);
        oknoRap.setZrodloDanych(plik);
        Rectangle ekr = getGraphicsConfiguration().getBounds();
        oknoRap.setLocation((ekr.width - oknoRap.getWidth()) / 2, (ekr.height - oknoRap.getHeight()) / 2);
        oknoRap.setVisible(true);
        oknoRap.toFront();
        oknoRap.generuj();
    }

    /**
     * Null means the download ended normally, and a non-null exception disconnects and shows the
     * error. The buttons are always re-enabled, so after an error Raport stays usable while
     * disconnected; raport handles that case.
     */
    private void koniecPobierania(Exception E){
        if(E!=null){
            polaczony(false);
            JOptionPane.showMessageDialog(panelglowny, E.getMessage(), "Błąd", JOptionPane.ERROR_MESSAGE);
            log(E);
            info.setText(E.getMessage());
        }
        pobierz.setEnabled(true);
        polacz.setEnabled(true);
        konfig.setEnabled(true);
        postep.setVisible(false);
        info.setVisible(true);
    }

    /**
     * Asks for a new count and, under lock, writes it, then reads it back so the display shows the
     * device's value. Cancelling or entering a non-integer returns silently. The lock is held
     * while the dialog is open, so polling waits for the answer. Device errors show dashes and a
     * message.
     */
    void ustawStan() {
        try {
            synchronized (lock) {
                int stan;
                try {
                    String s = JOptionPane.showInputDialog(panelglowny, "Podaj nowy stan", "Ustawienie stanu licznika",
                            JOptionPane.QUESTION_MESSAGE);
                    stan = Integer.parseInt(s);
                } catch (Exception E) {
                    return;
                }
                bl04.stan(stan, Todp, (byte) 0);
                ekran2.setText(nf.format(bl04.stan(Todp, (byte) 0)));
            }
        } catch (Exception E) {
            ekran2.setText("--------");
            JOptionPane.showMessageDialog(panelglowny, E.getMessage(), "Błąd", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opens the link named by the lacze property and creates bl04 over it. A NoClassDefFoundError
     * while creating a link class, a missing property or an unknown name all leave every link null
     * and fall through to TCP/IP. Except for AutoCOM, each link sends a Status request to address
     * 127; a negative reply closes the link and throws. Only AutoCOM receives cl, and it takes its
     * address from its own data layer. laczeKonf must be loaded beforehand.
     */
    public void utworzPolaczenie(ChangeListener cl, File f) throws Exception{
        WIZnet laczeWIZ = null;
        AutoCOM laczeA = null;
        LaczeCOM laczeCom = null;
        USB laczeUsb = null;
        Bluetooth laczeBT = null;
        try {
            String s = konf.getProperty("lacze");
            if (nazwyL[1].equals(s)) {
                laczeA = new AutoCOM();
            } else if (nazwyL[2].equals(s)) {
                laczeCom = new LaczeCOM();
            } else if (nazwyL[3].equals(s)) {
                laczeWIZ = new WIZnet();
            } else if (nazwyL[0].equals(s)) {
                laczeUsb = new USB();
            } else if (nazwyL[4].equals(s)) {
                laczeBT = new Bluetooth();
            }
        } catch (NoClassDefFoundError E) {
        }
        // TCP/IP is used when it was chosen or when no other link object was created.
        if (laczeWIZ != null || !(laczeA != null || laczeCom != null || laczeUsb != null || laczeBT != null)) {
            //Łącze TCP/IP, także gdy nie wybrano innego łącza
            if (laczeWIZ == null) {
                laczeWIZ = new WIZnet();
            }
            laczeWIZ.setConfig(laczeKonf);
            laczeWIZ.open();
            laczeWIZ.czysc();
            DataLayer dl = new DataLayer(laczeWIZ);
            byte s = dl.Status((byte) 127, Todp);
            if (s < 0) {
                try {
                    laczeWIZ.close();
                } catch (Exception Err) {
                }
                throw new Exception("Nie znaleziono urządzenia");
            }
            bl04 = new BL04(s, (byte) 127);
            bl04.setM(dl);
            bl04.Todp = Todp;
            if (laczeWIZ.socket != null) {
                log("Podłączono z " + laczeWIZ.socket.getRemoteSocketAddress());
            }
            // Only the TCP/IP path saves the link settings file after connecting.
            zapiszLaczeKonf();
        }else if (laczeA != null) {
            laczeA.addChangeListener(cl);
            laczeA.setConfig(laczeKonf);
            laczeA.open();
            bl04 = new BL04((byte) 0, laczeA.dl.getSA());
            bl04.setM(laczeA.dl);
            bl04.Todp = Todp;
            if (laczeA.portID != null) {
                log("Połączono na " + laczeA.portID.getName());
            }
        } else if (laczeUsb != null) {
            // USB and Bluetooth get the ns attribute BL.* when the settings do not set it.
            if(laczeKonf.wartosc("ns")==null){
                laczeKonf.ustaw("ns", "BL.*");
            }
            laczeUsb.setConfig(laczeKonf);
            laczeUsb.open();
            DataLayer dl = new DataLayer(laczeUsb);
            byte s = dl.Status((byte) 127, Todp);
            if (s < 0) {
                try {
                    laczeUsb.close();
                } catch (Exception Err) {
                }
                throw new Exception("Nie znaleziono urządzenia \n\r Port:" + laczeUsb.getName());
            }
            bl04 = new BL04(s, (byte) 127);
            bl04.setM(dl);
            bl04.Todp = Todp;
            log("Podłączono na " + laczeUsb.getName());
        } else if (laczeBT != null) {
            if(laczeKonf.wartosc("ns")==null){
                laczeKonf.ustaw("ns", "BL.*");
            }
            laczeBT.setConfig(laczeKonf);
            laczeBT.open();
            DataLayer dl = new DataLayer(laczeBT);
            byte s = dl.Status((byte) 127, Todp);
            if (s < 0) {
                try {
                    laczeBT.close();
                } catch (Exception Err) {
                }
                throw new Exception("Nie znaleziono urządzenia \n\r Port:" + laczeBT.getName());
            }
            bl04 = new BL04(s, (byte) 127);
            bl04.setM(dl);
            bl04.Todp = Todp;
            log("Podłączono na " + laczeBT.pol_url);
        } else {
            laczeCom.setConfig(laczeKonf);
            laczeCom.open();
            DataLayer dl = new DataLayer(laczeCom);
            byte s = dl.Status((byte) 127, Todp);
            if (s < 0) {
                try {
                    laczeCom.close();
                } catch (Exception Err) {
                }
                throw new Exception("Nie znaleziono urządzenia \n\r Port:" + laczeCom.getName());
            }
            bl04 = new BL04(s, (byte) 127);
            bl04.setM(dl);
            bl04.Todp = Todp;
            log("Podłączono na " + laczeCom.getName());
        }
    }
    /**
     * Fills the display after connecting: the device name, or dashes on failure; the count through
     * an eight-digit format; and the model and version. While the name is still a default one, a
     * warning appears at most once per run and at most four times overall, counted in user
     * preferences. It also records the ww flag in konf.
     */
    public void pobierzInfo(){
        try {
            ekran1.setText(bl04.tytul(Todp));
        } catch (Exception Err2) {
            ekran1.setText("----------------");
        }
        if(!info1){
            if(bl04.tytul!=null && (bl04.tytul.contains("Licznik przejsc") || bl04.tytul.contains("Licznik osob"))){
                try{
                    Preferences node=Preferences.userRoot().node("pl.zensalia.szoblite");
                    int n=Integer.parseInt(node.get("info1","0"));
                    // The counter persists in the user preferences node, so after four displays
                    // the warning never appears again for this user.
                    if(n<4){
                        JOptionPane.showMessageDialog(LicznikBL03.this, "Nazwa licznika jest domyślna ("+bl04.tytul+").\n"
                            + "Jeśli planujesz używać oprogramowania do obsługi kilku liczników nadaj im indywidualne nazwy.\n"
                            + "Dane z liczników zapisywane są w osobnych bazach identyfikowanych po nazwie licznika.",
                            "Uwaga", JOptionPane.WARNING_MESSAGE);
                        node.put("info1",String.valueOf(n+1));
                        info1=true;
                    }
                }catch(Exception E){}
            }
        }
        // Builds the eight-digit, zero-padded integer format used for every count, for example
        // 1234 is shown as "00001234"; the other count displays read this field.
        nf = NumberFormat.getNumberInstance();
        nf.setMinimumIntegerDigits(8);
        nf.setMaximumFractionDigits(0);
        nf.setGroupingUsed(false);
        try {
            ekran2.setText(nf.format(bl04.stan(Todp, (byte) 0)));
        } catch (Exception Err2) {
            ekran2.setText("--------");
        }
        try {
            String[] m = bl04.model();
            // An empty model name clears the label; otherwise it shows the name and version, for
            // example "X v1.2", and logs it.
            if (m[0].length() == 0) {
                model.setText(null);
            } else {
                model.setText(m[0] + " v" + m[1]);
                log(model.getText());
            }
        } catch (Exception Err2) {
            model.setText(null);
        }
        try {
            String ww = "ww";
            // Sets ww to "1" when bit 0x40 of imp[6] is set and removes it otherwise; the change
            // reaches disk only on a later save.
            if ((bl04.imp[6] & 0x40) != 0) {
                konf.setProperty(ww, "1");
            } else {
                konf.remove(ww);
            }
        } catch (Exception err) {
        }
    }
    /**
     * Loads the link settings once. It first tries lacze.conf as UTF-8. When the link is TCPIP, or
     * the lacze property is missing so TCPIP is assumed, it falls back to the bundled TCPIP.conf
     * resource. Otherwise it uses built-in serial defaults and writes them to lacze.conf. It
     * returns the lacze.conf file either way.
     */
    public File ladujLaczeKonf(){
        File f = new File(PLIKLACZECONF);
        if (f.exists() && laczeKonf == null) {
            laczeKonf = new Atrybuty();
            try (Reader fr = new InputStreamReader(new FileInputStream(f), "utf8")) {
                laczeKonf.laduj(fr);
            } catch (Exception E) {
                // A file that fails to parse is discarded, so the fallbacks below apply.
                laczeKonf = null;
            }
        }
        if (laczeKonf == null && nazwyL[3].equals(konf.getProperty("lacze", nazwyL[3]))) {
            try (Reader fr = new InputStreamReader(getClass().getResourceAsStream("/TCPIP.conf"), "utf8")) {
                laczeKonf = new Atrybuty();
                laczeKonf.laduj(fr);
            } catch (Exception E) {
            }
        }
        if (laczeKonf == null) {
            laczeKonf = new Atrybuty();
            laczeKonf.ustaw("port0", "COM3");
            laczeKonf.ustaw("bps", "115200");
            laczeKonf.ustaw("opozt", "20");
            laczeKonf.ustaw("tm", "700");
            laczeKonf.ustaw("da", "127");
            laczeKonf.ustaw("inbuff", "255");
            try (FileWriter fw = new FileWriter(f)) {
                laczeKonf.zapisz(fw);
            } catch (Exception err) {
            }
        }
        return f;
    }

    /**
     * Replaces the polling timer. When autopol is set, a daemon timer runs every 5 s after a 5 s
     * delay and, under lock, refreshes the count while connected or tries to reconnect when bl04
     * is null. A failed count read shows dashes, disconnects and logs the error; the timer keeps
     * running, so the next tick retries the connection.
     */
    public void odpytywacz() {
        if (tm != null) {
            tm.cancel();
            tm.purge();
        }
        if (autopol) {
            tm = new Timer("SZOBLite-odpytywanie", true);
            tm.schedule(new TimerTask() {
                public void run() {
                    try {
                        synchronized (lock) {
                            if (bl04 != null) {
                                ekran2.setText(nf.format(bl04.stan(Todp, (byte) 0)));
                            } else {
                                try {
                                    utworzPolaczenie(null, null);
                                    polaczony(true);
                                    pobierzInfo();
                                } catch (Exception Err2) {
                                    polaczony(false);
                                }
                            }
                        }
                    } catch (Exception E) {
                        E.printStackTrace();
                        ekran2.setText("--------");
                        polaczony(false);
                        log("Rozłączono z powodu błędu. Spróbuj połaczyć ponownie.");
                        log(E);
                    }
                }
            }, 5000, 5000);
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    protected JMenuItem menuZwin;
    /**
     * Popup menu shared by the main panel and the counter panel, so the collapse item stays
     * reachable in the small frame.
     */
    private JPopupMenu menu;
    private JPanel panelglowny;
    private static JLabel model;
    public JButton pobierz;
    public JButton polacz;
    public JToggleButton szcz;
    private JProgressBar postep;
    private JLabel logo;
    private JLabel tytul;
    public JButton konfig;
    private JPanel ekran;
    private JLabel ekran1;
    /**
     * Counter display; polling, reset and set-count write to it from different threads.
     */
    public JLabel ekran2;
    private JTextField zmienTytul;
    /**
     * Status line; downloads and formatting hide it in favour of the progress bar, which occupies
     * the same area.
     */
    public JLabel info;
    // End of variables declaration//GEN-END:variables
}
