/*
 * Reads a device's configuration over a BL04 link into a dialog and, on OK, writes back only the
 * values that differ from what was read. When shown, it loads the device time, name, event mask,
 * PB address, NS, result-division flag, display and sound flags, and the stored schedule list. All
 * device traffic runs under a lock object shared with the owning LicznikBL03, or a private one
 * when there is none, and each group of reads or writes sits between Start_seq and End_Seq.
 * setVisible(true) keeps the values it read in fields so that doClose can compare against them.
 * Admin-only controls set NS, open an inputs dialog and send a HEX file through bl04.wsad on a
 * background worker.
 */
package pl.zensalia.bl03;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

import pl.szob.profibus.pbs.BL04;
import pl.szob.profibus.pbs.BL04Konfiguracja;

/**
 * Okno dialogowe słuzące do konfiguracji parametrów licznika takich jak
 * nazwa, czas, maski zarejestrowanych zdarzeń, harmonogramy itp. 
 */
public class Konfiguracja extends JDialog implements KeyEventDispatcher {
    /**
     * Return codes stored in returnStatus by doClose; only RET_OK triggers any write to the
     * device.
     */
    public final static int RET_CANCEL = 0;
    public final static int RET_OK = 1;
    /**
     * Words used in log lines for yes/no flags.
     */
    public final static String TAK = "tak";
    public final static String NIE = "nie";
    /** Model listy zaprogramowanych harmonogramów*/
    public DefaultListModel lm = new ModelListy();
    /**
     * Schedule editor, created on the first Dodaj click and reused afterwards.
     */
    private Harm harmO;
    /**
     * Device name as read in setVisible; on OK a write happens only if the text field no longer
     * equals it.
     */
    private String tytul;
    /**
     * NS value read from the device (admin only); on OK the spinner value is compared with it
     * before any write.
     */
    private int NrS;
    /**
     * Flags read in setVisible and compared on OK with their checkboxes, so unchanged settings are
     * not sent again.
     */
    private boolean dziel;
    private boolean ekran;
    private boolean dzwiek;
    private boolean wbdpol;
    /**
     * Event mask byte as read from the device; on OK it is compared with the mask rebuilt from the
     * checkboxes.
     */
    private byte zdarzenia;
    /**
     * PB address shown in the spinner after loading; on OK a new address is set only when the
     * spinner differs from it.
     */
    private byte pbOdczyt;
    /**
     * Formatter for both time labels: medium date style, long time style.
     */
    private DateFormat df = DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM, DateFormat.LONG);
    /**
     * Cleared after the schedules are loaded and set by removing an entry; only when true does OK
     * rewrite the schedule area.
     */
    public boolean zmianaHrm = false;
    public boolean admin;
    public BL04 bl04;
    /**
     * Guards every device exchange made by this dialog, the upload worker and the time sync, so
     * they never interleave on bl04.
     */
    private final Object lock;
    /**
     * Owning window; may be null, in which case no logging, no property saving and no connection
     * state updates happen.
     */
    private final LicznikBL03 prog;
    
    /** Creates new form Konfiguracja */
    public Konfiguracja(java.awt.Frame parent, boolean modal, 
            LicznikBL03 prog) {
        // Components must exist before lista gets its model below.
        super(parent, modal);
        initComponents();        
        
        // With an owner, the dialog shares its lock, link and admin flag; without one it gets a
        // lock of its own and bl04 stays unset.
        if (prog != null){
            lock = prog.lock;
            bl04 = prog.bl04;
            admin = prog.admin;
            this.prog = prog;
        }
        else {
            lock = new Object();
            this.prog = null;
        }        
        // Two sample entries fill the list until setVisible(true) reaches the schedule read, which
        // empties the model first. Each entry is a pair of 8-byte arrays, the same shape the read
        // and write code uses.
        lista.setModel(lm);
        byte[][] h = {{-94,0,3,5,5,0,9,-1},{-94,1,3,6,9,0,2,-1}};
        lm.addElement( h );
        h = new byte[][]{{-94,0,70,8,8,0,59,-1},{-94,1,70,9,19,0,10,-1}};
        lm.addElement( h );
        init();
    }
    
    private void init(){
    }
    
    /**
     * Opening the dialog first loads the whole configuration under the lock. If any uncaught step
     * throws, the error is shown, the owner is marked disconnected and the method returns before
     * super.setVisible, so the dialog stays closed. Hiding (b false) skips all device work.
     */
    @Override
    public void setVisible( boolean b ){
        if( b ) {
            synchronized( lock ){
                try{
                    // The autosyn checkbox mirrors the owner's "autosyn" property ("1" means
                    // selected) and is hidden when there is no owner; the link is re-read from the
                    // owner in case it changed since construction.
                    if( prog != null ){
                        autosyn.setSelected( "1".equals( prog.konf
                                .getProperty( "autosyn" ) ) );
                        bl04 = prog.bl04;
                    }
                    autosyn.setVisible( prog != null );
                    // NS, the inputs button, the upload button and the version label are shown
                    // only to admin; the progress bar stays hidden until an upload starts.
                    ns.setEnabled( admin );
                    ns.setVisible( admin );
                    jLabel8.setVisible( admin );
                    
                    zaawBut.setVisible( admin );
                    zaawBut.setEnabled( admin );
                    wgrajBut.setVisible( admin );
                    wgrajBut.setEnabled( admin );
                    versionLabel.setVisible( admin );
                    postep.setVisible( false );
                    
                    log( "Pobieranie konfiguracjiz licznika" );
                    // (byte)0xff equals the (byte)-1 used by the Upload calls in this first read
                    // sequence.
                    bl04.Start_seq( (byte)0xff, (char)0x14, bl04.Todp );
                    
                    // Time read failures are caught here so the rest of the configuration still
                    // loads; the label then shows dashes.
                    try{
                        Date d = bl04.czas();
                        long cl = d.getTime();
                        long cs = System.currentTimeMillis();
                        czasl.setText( df.format( d ) );
                        czass.setText( df.format( new Date() ) );
                        log ("Pobrano czas licznika: " + czasl.getText());
                        // The gap is in milliseconds: over 600000 (10 minutes) turns the device
                        // time red, over 300000 (5 minutes) orange, anything closer uses the
                        // normal colour. Example: a device 7 minutes behind gives a gap of 420000
                        // and an orange label.
                        if( Math.abs( cs - cl ) > 600000 )
                            czasl.setForeground( Color.RED );
                        else if (Math.abs ( cs - cl ) > 300000 )
                            czasl.setForeground( Color.ORANGE );
                        else
                            czasl.setForeground( czass.getForeground() );
                    }catch( Exception Ex ){
                        log ("Czas licznika. Błąd: " + Ex);
                        czasl.setText ( "------------" );
                    }
                    
                    tytul = bl04.tytul( bl04.Todp );
                    nazwa.setText( tytul );
                    log ("Nazwa licznika: " + tytul);
                    
                    // The Upload reply carries the requested byte at index 4, as every read below
                    // assumes.
                    byte [] dane = bl04.Upload( (byte)-1, (char)0x25, (byte)1, 
                            bl04.Todp );
                    
                    zdarzenia = dane[ 4 ];
                    // Sets the event checkboxes from the mask; bit value 2 has no checkbox.
                    zdarzenia( zdarzenia );
                    log ("Ustawienia zdarzeń: 0x" + Integer.toHexString( 
                            zdarzenia & 0xff ) );
                    try{
                        // A zero from getSA is treated as unknown, and the address is then read
                        // with an extra Upload.
                        byte pb = bl04.M.getSA();
                        if( pb == 0 ){
                            /*Nie znamy adresu PB, więc pobieramy go 
                            bezpośrednio*/
                            pb = bl04.Upload( (byte)0xff, (char)0x8, (byte)1, 
                                    bl04.Todp )[ 4 ];
                        }
                        // A failure here is printed and ignored, leaving the spinner at its
                        // previous value.
                        pbSpi.setValue( pb );
                        log( "PB:" + pb );
                    }catch( Exception E ){
                        E.printStackTrace();
                    }
                    // What the spinner shows now, read or not, is written back only when changed.
                    pbOdczyt = (Byte)pbSpi.getValue();
                    // NS and the version label are filled only for admin. A failure hides the NS
                    // label and spinner instead of aborting the load.
                    if( admin ){
                        try{
                            NrS = bl04.pobNrS();
                            // NS 0 or 0xFFFF is not shown; only in those two cases does the
                            // spinner stay enabled, so NS can be written only while the device
                            // reports 0 or 0xFFFF.
                            if( NrS > 0 && NrS != 0xFFFF ){
                                ns.setValue( NrS );
                                log( "NS: " + NrS );
                            }
                            ns.setEnabled( NrS == 0 || NrS == 0xFFFF );
                            String[] model = bl04.model();                            
                            versionLabel.setText( 
                                    "Aktualna wersja: " + model[ 1 ] );
                        }catch( Exception E ){
                            jLabel8.setVisible( false );
                            ns.setVisible( false );
                        }
                        try {
                            // Both admin buttons work only when bl04.wersja() is at least 2.0; an
                            // exception leaves them as set above.
                            zaawBut.setEnabled( bl04.wersja() >= 2.0f );
                            wgrajBut.setEnabled( bl04.wersja() >= 2.0f );
                        } catch (Exception ex) {
                        }
                    }                    
                    dane = bl04.Upload( (byte)-1, (char)0x4A, (byte)1, 
                            bl04.Todp );                    
                    // Result division is bit 0x80 of the reply byte.
                    dziel = ( dane[ 4 ] & 0x80 ) > 0;
                    dzielCheck.setSelected( dziel );
                    log ("Dzielenie wyniku: " + (dziel ? TAK : NIE) );
                    dane = bl04.Upload( (byte)-1, (char)6, (byte)1,bl04.Todp );
                    // One byte holds three settings: bit 1 display on, bit 2 the flag behind ust1,
                    // bit 4 set means sound off (hence the == 0 test for dzwiek).
                    ekran = ( dane[ 4 ] & 1 ) > 0;
                    dzwiek = ( dane[ 4 ] & 4 ) == 0;
                    ust0.setSelected( ekran );
                    ust2.setSelected( dzwiek );
                    log ("Włączanie ekranu: " + (ekran ? TAK : NIE) );
                    log ("Dźwięk: " + (dzwiek ? TAK : NIE) );
                    wbdpol = ( dane[ 4 ] & 2 ) > 0;
                    ust1.setSelected( wbdpol );
                    try{
                        // The first sequence is closed before the schedule area is opened with a
                        // different Start_seq; a failed close is ignored.
                        bl04.End_Seq(bl04.Todp);
                    } catch( Exception E ){ }
                    
                    bl04.Start_seq( (byte)-2, (char)200, bl04.Todp );
                    lm.removeAllElements();
                    // Reads the schedule area from 0x10 in 64-byte blocks, at most two blocks
                    // (0x10 and 0x50), and stops at the first 16-byte slot whose first byte is not
                    // 0xA7.
                    hr : for( char adr = 0x10; adr < 0x90; adr += 64 ){
                        dane = bl04.Upload( (byte)-2, adr, (byte)64, bl04.Todp );

                        // Slots sit at offsets 4, 20, 36 and 52 of the reply; each slot is taken
                        // as two 8-byte halves.
                        for( int i = 4; i <= 52; i += 16 ){
                            if( dane[i] != (byte)0xA7 ){
                                log ("Pobrano wszystkie harmonogramy.");
                                break hr;
                            }
                            byte[] hrmk = new byte[ 8 ];
                            System.arraycopy( dane, i, hrmk, 0, 8 );
                            byte[] hrmz = new byte[ 8 ];
                            System.arraycopy( dane, i + 8, hrmz, 0, 8 );
                            // When the second byte of the first half is 1, both halves form one
                            // entry.
                            if( hrmk[ 1 ] == 1 ){
                                byte[][] hrm = {hrmk,hrmz};
                                lm.addElement(hrm);
                            }
                            else{
                                // Otherwise only the first half is real: the second half becomes a
                                // placeholder (first byte 0xFF) and i steps back 8, so the next
                                // pass starts 8 bytes on instead of 16. The placeholder goes first
                                // in the pair, and the writer in doClose skips halves starting
                                // with -1.
                                hrmz[ 0 ] = (byte)0xFF;
                                hrmz[ 1 ] = (byte)0xFF;
                                i -= 8;
                                byte[][] hrm = {hrmz,hrmk};
                                lm.addElement(hrm);
                            }
                            log ("Pobrano harmonogram: " + lm.get( 
                                    lm.getSize() - 1 ) );
                        }
                    }                    
                    // The list now matches the device, so OK will not rewrite the schedules unless
                    // they are edited.
                    zmianaHrm = false;
                }
                catch (Exception E){ 
                    JOptionPane.showMessageDialog( this, E.getMessage(), 
                            "Błąd", JOptionPane.ERROR_MESSAGE );
                    if( prog != null )
                        prog.polaczony( false );
                    log ("Rozłączono z powodu błędu. " + 
                            "Spróbuj połączyć ponownie.");
                    log ( E );
                    E.printStackTrace();
                    return;
                }
                finally{
                    // Closes whichever sequence is still open after success or failure; errors on
                    // close are dropped.
                    try{
                        bl04.End_Seq( bl04.Todp );
                    } catch( Exception E ){ }
                }
            }
        }
        super.setVisible( b );
    }
    
    /** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
    public int getReturnStatus() {
        return returnStatus;
    }
    
    /**
     * Builds the form: glowny uses absolute bounds for every control, and a GroupLayout on the
     * content pane places glowny above the Ustaw/Anuluj buttons.
     */
    private void initComponents() {

        glowny = new JPanel();
        jLabel1 = new JLabel();
        jSeparator1 = new JSeparator();
        czasl = new JLabel();
        czass = new JLabel();
        synchBut = new JButton();
        autosyn = new JCheckBox();
        jLabel4 = new JLabel();
        jSeparator2 = new JSeparator();
        nazwa = new JTextField();
        jLabel5 = new JLabel();
        jSeparator3 = new JSeparator();
        zda2 = new JCheckBox();
        zda3 = new JCheckBox();
        zda4 = new JCheckBox();
        zda7 = new JCheckBox();
        zda0 = new JCheckBox();
        jLabel6 = new JLabel();
        jSeparator4 = new JSeparator();
        dzielCheck = new JCheckBox();
        ust0 = new JCheckBox();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jScrollPane1 = new JScrollPane();
        lista = new JList<>();
        dodajBut = new JButton();
        usunBut = new JButton();
        ust1 = new JCheckBox();
        zda5 = new JCheckBox();
        zda6 = new JCheckBox();
        ust2 = new JCheckBox();
        ns = new JSpinner();
        zaawBut = new JButton();
        wgrajBut = new JButton();
        versionLabel = new JLabel();
        postep = new JProgressBar();
        pbLab = new JLabel();
        pbSpi = new JSpinner();
        okButton = new JButton();
        cancelButton = new JButton();

        setTitle("Konfiguracja licznika");
        setBackground(new Color(148, 148, 148));
        setResizable(false);
        // Closing the window counts as Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        glowny.setBackground(new Color(255, 255, 255));
        // Null layout: every control below is placed with setBounds.
        glowny.setLayout(null);

        jLabel1.setFont(new Font("Tahoma", Font.PLAIN, 14));
        jLabel1.setText("Synchronizacja czasu");
        glowny.add(jLabel1);
        jLabel1.setBounds(10, 10, 540, 20);
        glowny.add(jSeparator1);
        jSeparator1.setBounds(10, 30, 540, 10);

        czasl.setHorizontalAlignment(SwingConstants.CENTER);
        czasl.setText("00-00-0000 00:00:00");
        czasl.setBorder(BorderFactory.createTitledBorder("Czas licznika"));
        glowny.add(czasl);
        czasl.setBounds(10, 40, 160, 50);

        czass.setHorizontalAlignment(SwingConstants.CENTER);
        czass.setText("00-00-0000 00:00:00");
        czass.setBorder(BorderFactory.createTitledBorder("Czas systemowy"));
        glowny.add(czass);
        czass.setBounds(170, 40, 160, 50);

        synchBut.setFont(jLabel1.getFont());
        synchBut.setMnemonic('s');
        synchBut.setText("Synchronizuj teraz");
        synchBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                synchButActionPerformed(evt);
            }
        });
        glowny.add(synchBut);
        synchBut.setBounds(340, 40, 200, 30);

        autosyn.setMnemonic('p');
        autosyn.setText("synchronizuj przy pobieraniu danych");
        autosyn.setOpaque(false);
        glowny.add(autosyn);
        autosyn.setBounds(330, 70, 230, 23);

        jLabel4.setFont(jLabel1.getFont());
        jLabel4.setText("Nazwa licznika");
        glowny.add(jLabel4);
        jLabel4.setBounds(10, 100, 540, 17);
        glowny.add(jSeparator2);
        jSeparator2.setBounds(10, 120, 540, 10);

        nazwa.setFont(new Font("Courier New", Font.BOLD, 18));
        nazwa.setText("Licznik  przejsc");
        glowny.add(nazwa);
        nazwa.setBounds(180, 130, 190, 30);

        jLabel5.setFont(jLabel1.getFont());
        jLabel5.setText("Zapisuj zdarzenia");
        glowny.add(jLabel5);
        jLabel5.setBounds(10, 160, 540, 20);
        glowny.add(jSeparator3);
        jSeparator3.setBounds(10, 180, 540, 10);

        zda2.setMnemonic('r');
        zda2.setText("Ręczne kasowanie licznika");
        zda2.setOpaque(false);
        glowny.add(zda2);
        zda2.setBounds(10, 190, 200, 23);

        zda3.setMnemonic('z');
        zda3.setText("Zasłonięcie czujnkia");
        zda3.setOpaque(false);
        glowny.add(zda3);
        zda3.setBounds(10, 210, 200, 23);

        zda4.setMnemonic('o');
        zda4.setText("Odsłonięcie czujnika");
        zda4.setOpaque(false);
        glowny.add(zda4);
        zda4.setBounds(10, 230, 200, 23);

        zda7.setMnemonic('k');
        zda7.setText("Każde przejście");
        zda7.setOpaque(false);
        glowny.add(zda7);
        zda7.setBounds(210, 190, 150, 23);

        zda0.setMnemonic('t');
        zda0.setText("Start urządzenia");
        zda0.setOpaque(false);
        glowny.add(zda0);
        zda0.setBounds(210, 210, 150, 23);

        jLabel6.setFont(jLabel1.getFont());
        jLabel6.setText("Ustawienia");
        glowny.add(jLabel6);
        jLabel6.setBounds(10, 260, 540, 20);
        glowny.add(jSeparator4);
        jSeparator4.setBounds(10, 280, 540, 10);

        dzielCheck.setMnemonic('z');
        dzielCheck.setText("Dzielenie wyniku");
        dzielCheck.setOpaque(false);
        glowny.add(dzielCheck);
        dzielCheck.setBounds(10, 290, 140, 23);

        ust0.setText("Włączenie ekranu");
        ust0.setOpaque(false);
        glowny.add(ust0);
        ust0.setBounds(10, 310, 140, 23);

        jLabel8.setText("NS:");
        glowny.add(jLabel8);
        jLabel8.setBounds(430, 290, 30, 25);

        jLabel9.setFont(jLabel1.getFont());
        jLabel9.setText("Ustawienia harmonogramu");
        glowny.add(jLabel9);
        jLabel9.setBounds(10, 400, 540, 20);

        lista.setBackground(new Color(248, 248, 248));
        lista.setFont(new Font("Courier New", Font.BOLD, 16));
        jScrollPane1.setViewportView(lista);

        glowny.add(jScrollPane1);
        jScrollPane1.setBounds(10, 420, 540, 100);

        dodajBut.setFont(jLabel1.getFont());
        dodajBut.setMnemonic('d');
        dodajBut.setText("Dodaj");
        dodajBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dodajButActionPerformed(evt);
            }
        });
        glowny.add(dodajBut);
        dodajBut.setBounds(10, 520, 90, 25);

        usunBut.setFont(jLabel1.getFont());
        usunBut.setMnemonic('u');
        usunBut.setText("Usuń");
        usunBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                usunButActionPerformed(evt);
            }
        });
        glowny.add(usunBut);
        usunBut.setBounds(110, 520, 90, 25);

        ust1.setText("Wzbudzanie poł");
        ust1.setOpaque(false);
        glowny.add(ust1);
        ust1.setBounds(10, 330, 120, 23);

        zda5.setMnemonic('o');
        zda5.setText("Wył./Wł. LAN");
        zda5.setOpaque(false);
        glowny.add(zda5);
        zda5.setBounds(210, 230, 150, 23);

        zda6.setMnemonic('o');
        zda6.setText("Wył./Wł. czujników");
        zda6.setOpaque(false);
        glowny.add(zda6);
        zda6.setBounds(390, 190, 150, 23);

        ust2.setText("Dźwięk");
        ust2.setOpaque(false);
        glowny.add(ust2);
        ust2.setBounds(150, 290, 100, 23);

        // NS range 0..65534, so 0xFFFF cannot be entered.
        ns.setModel( new SpinnerNumberModel(0, 0, 65534, 1));
        ns.setEnabled(false);
        glowny.add(ns);
        ns.setBounds(460, 290, 90, 25);

        zaawBut.setText("Konfiguracja wejść");
        zaawBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                zaawButActionPerformed(evt);
            }
        });
        glowny.add(zaawBut);
        zaawBut.setBounds(400, 330, 150, 23);

        wgrajBut.setText("Wgraj wsad");
        wgrajBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                wgrajButActionPerformed(evt);
            }
        });
        glowny.add(wgrajBut);
        wgrajBut.setBounds(400, 380, 150, 23);

        versionLabel.setText("Aktualna wersja:");
        glowny.add(versionLabel);
        versionLabel.setBounds(270, 380, 130, 20);
        glowny.add(postep);
        postep.setBounds(400, 360, 150, 14);

        pbLab.setText("PB:");
        glowny.add(pbLab);
        pbLab.setBounds(340, 290, 25, 25);

        // Byte-valued model from 4 to 126, so getValue returns a Byte; setVisible and doClose cast
        // it to Byte.
        pbSpi.setModel(new SpinnerNumberModel(
            Byte.valueOf((byte)4), Byte.valueOf((byte)4), Byte.valueOf((byte)126), Byte.valueOf((byte)1)
        ));
        glowny.add(pbSpi);
        pbSpi.setBounds(370, 290, 50, 25);

        okButton.setFont(new Font("Tahoma", Font.PLAIN, 14));
        okButton.setMnemonic('u');
        okButton.setText("Ustaw");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 14));
        cancelButton.setMnemonic('a');
        cancelButton.setText("Anuluj");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(348, Short.MAX_VALUE)
                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addComponent(glowny, GroupLayout.DEFAULT_SIZE, 564, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(glowny, GroupLayout.DEFAULT_SIZE, 550, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                    .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }
    /**
     * OK and Cancel both end in doClose, which writes only on RET_OK and always hides and disposes
     * the dialog.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        doClose(RET_OK);
    }
    
    private void cancelButtonActionPerformed(ActionEvent evt) {
        doClose(RET_CANCEL);
    }
    
    private void closeDialog(WindowEvent evt) {
        doClose(RET_CANCEL);
    }
    
    /**
     * Removes the last entry, not the selected one, and marks the schedules changed so OK rewrites
     * them.
     */
    private void usunButActionPerformed(ActionEvent evt) {
        if( lm.getSize() > 0 ){
            lm.removeElementAt( lm.getSize() - 1 );
            zmianaHrm = true;
        }
    }
    
    /**
     * Opens the schedule editor with this dialog as its argument; the editor is built only once.
     */
    private void dodajButActionPerformed(ActionEvent evt) {
        if( harmO == null )
            harmO = new Harm(prog, true, this );
        harmO.setVisible( true );
    }
    
    /**
     * Runs under the shared lock. After the czas(null) call succeeds, both labels show the current
     * system time and the device label gets the normal colour again; a failure is logged and
     * shown.
     */
    private void synchButActionPerformed(ActionEvent evt) {
        synchronized( lock ){
            try{
                bl04.czas( null );
                czasl.setText( df.format( new Date() ) );
                czass.setText( czasl.getText() );
                czasl.setForeground( czass.getForeground() );
            } catch( Exception E ){
                log( E );
                JOptionPane.showMessageDialog( this, E.getMessage(), 
                        "Błąd", JOptionPane.ERROR_MESSAGE );
            }
        }
    }
    
    /**
     * Opens the inputs dialog with the owner's link and the same lock; it uses prog directly.
     */
    private void zaawButActionPerformed(ActionEvent evt) {
        new ZaawansowaneDialog(prog, true, prog.bl04, lock ).setVisible( true );
    }
    
    /**
     * Shows progress and disables the inputs button for the upload; wgrajWsad re-enables it when
     * the upload ends or the file choice is cancelled.
     */
    private void wgrajButActionPerformed( ActionEvent evt ){
        postep.setVisible( true );
        zaawBut.setEnabled( false );
        wgrajWsad();
    }
    
    /**
     * Lets the user pick a .hex file starting in the home directory, then runs the upload on a
     * SwingWorker so the event thread stays free while the lock is held.
     */
    public void wgrajWsad(){
        final JFileChooser okno = new JFileChooser(FileSystemView.
                getFileSystemView().getHomeDirectory());
        okno.setDialogTitle( "Wybierz plik" );
        okno.setAcceptAllFileFilterUsed(false);
        FileNameExtensionFilter filter =
                new FileNameExtensionFilter("Plik HEX", "hex");
        okno.addChoosableFileFilter(filter);
        int returnValue = okno.showOpenDialog(null);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            SwingWorker sw = new SwingWorker() {
                
                @Override
                protected Object doInBackground() throws Exception {
                    // The whole upload holds the lock, so no other dialog action can use bl04
                    // until it finishes.
                    synchronized( lock ){
                        // The progress listener is registered before the upload and removed in
                        // finally, whatever the outcome.
                        Postepowy post  = new Postepowy( postep,wgrajBut,glowny );
                        bl04.addChangeListener(post);
                        post.start();
                        try( FileReader fr = new FileReader(okno.
                                getSelectedFile().getPath() ) ) {
                            bl04.wsad(fr);
                            // Model is cleared and, after a two-second pause, model() is called
                            // again to show the version reported after the upload.
                            bl04.Model = null;
                            Thread.sleep( 2000 );
                            String[] model = bl04.model();                            
                            versionLabel.setText(
                                    "Aktualna wersja: " + model[ 1 ] );
                            JOptionPane.showMessageDialog( getParent(),
                                    "Wsad został wgrany. Aktualna wersja " + 
                                            model[ 1 ],
                                    "Sukces", 
                                    JOptionPane.INFORMATION_MESSAGE, null );
                        } catch( Exception E ){
                            E.printStackTrace();
                            JOptionPane.showMessageDialog( getParent(), 
                                    E.getMessage(), "Błąd", JOptionPane.ERROR_MESSAGE );
                        } finally {
                            bl04.removeChangeListener(post);
                            postep.setVisible( false );
                            zaawBut.setEnabled( true );
                        }
                    }
                    return null;
                }
            };
            sw.execute();
        }
        else {
            postep.setVisible( false );
            zaawBut.setEnabled( true );
        }
    }
    
    /**
     * On RET_OK, writes the changed settings in a fixed order under the lock: first the autosyn
     * property, then one sequence for name, event mask, PB, NS, division and display/sound, then a
     * separate sequence for schedules if edited. Any exception stops the remaining writes and
     * reports "Niepowodzenie". The dialog is hidden and disposed either way.
     */
    private void doClose( int retStatus ){
        returnStatus = retStatus;
        if( retStatus == RET_OK ){
            synchronized ( lock ) {
                try{
                    String s = "Poczekaj na restart urządzenia. Około 10 sek.";
                    // info stays null unless the events, division, display/sound or schedules
                    // change; only then is the restart notice shown. Name, PB and NS changes do
                    // not set it.
                    String info = null;
                    String p = "0";
                    if( autosyn.isSelected() ) p = "1";
                    if( prog != null )
                        prog.setProperty( "autosyn", p );
                    log ("Ustawianie konfiguracji licznika...");
                    bl04.Start_seq((byte)-1, (char)0x14, bl04.Todp);
                    if( !nazwa.getText().equals( tytul ) ){
                        bl04.ustawTytul( bl04.Todp, nazwa.getText() );
                        log ("Zmiana nazwy licznika: " + nazwa.getText() );
                    }
                    // Rebuilds the mask from the checkboxes; any difference from the read byte,
                    // including bit 2 being dropped, causes a write.
                    byte b = zdarzenia();
                    if( zdarzenia != b ){
                        bl04.Download((byte)-1, (char)0x25, 
                                new byte[]{b}, bl04.Todp );
                        log ("Ustawiono Zapisywanie zdarzeń: 0x" + 
                                Integer.toHexString( b & 0xff ) );
                        info = s;
                    }
                    byte pb = (Byte)pbSpi.getValue();
                    // A new PB address is sent with Set_Slave_Add followed by Reset.
                    if( pb != 0 && pb != pbOdczyt){
                        bl04.Set_Slave_Add( pb, (char)0, bl04.Todp);
                        bl04.Reset(bl04.Todp);
                        log ("Ustawiono PB: " + pb );
                    }
                    // Written only for admin while the spinner is enabled, that is, only when the
                    // device reported 0 or 0xFFFF. The Integer from the spinner is compared with
                    // the boxed NrS.
                    if( admin && ns.isEnabled() && 
                            !ns.getValue().equals(NrS) ){
                        int ins = ((Number)ns.getValue()).intValue();
                        bl04.ustNrS( ins );
                        log ("Ustawiono NS: " + bl04.NrS );
                    }
                    byte[] bt = new byte[1];
                    if( dziel != dzielCheck.isSelected() ) {
                        bt[0] = 0;
                        if( dzielCheck.isSelected() ) bt[0] = (byte)0x80;
                        // From version 2.0 the division bit goes into input_cfg[0] of the
                        // configuration object read and written by
                        // pobKonfiguracja/ustKonfiguracja; older versions get the byte directly
                        // with the 0x4A Download.
                        if (bl04.wersja() >= 2.0f ){
                            BL04Konfiguracja konf = bl04.pobKonfiguracja(false, 
                                    false, true);
                            konf.input_cfg[0] = bt[0];
                            bl04.ustKonfiguracja( konf, false, false, true );
                        }
                        else
                            bl04.Download( (byte)-1, (char)0x4A, bt, bl04.Todp );
                        if( bt[ 0 ] != 0 ){
                            log ("Ustawiono dzielenie wyniku");
                        }
                        else {
                            log ("Brak dzielenia wyniku");
                        }
                        info = s;
                    }
                    if( ( ekran != ust0.isSelected() ) ||
                            ( wbdpol != ust1.isSelected() ) ||
                            ( dzwiek != ust2.isSelected() ) ){
                        // Rebuilds the byte read in setVisible: display bit 1, ust1 bit 2, and bit
                        // 4 set when sound is off. Example: display on, ust1 off, sound on gives
                        // 0x01.
                        bt[0] = 0;
                        if( ust0.isSelected() ) bt[0] |= 1;
                        if( ust1.isSelected() ) bt[0] |= 2;
                        if( !ust2.isSelected() ) bt[0] |= 4;
                        bl04.Download( (byte)-1, (char)6, bt, bl04.Todp );
                        if( ( bt[ 0 ] & 1 ) > 0 ){
                            log ("Wlaczanie ekranu");
                        }
                        else {
                            log ("Wygaszenie ekranu");
                        }
                        if( ( bt[ 0 ] & 4 ) > 0 ){
                            log ("Brak dźwięku");
                        }
                        else {
                            log ("Włączenie dźwięku");
                        }
                        info = s;
                    }
                    try {
                        bl04.End_Seq( bl04.Todp );
                    } catch (Exception ex) {
                    }
                    // Rewrites the schedule list from 0x10 onward, 8 bytes per real half.
                    // Placeholder halves (first byte -1) are skipped. The buffer is sent and the
                    // address advanced whenever it holds 64 bytes or more.
                    if( zmianaHrm ) {
                        bl04.Start_seq((byte)-2, (char)200, bl04.Todp);
                        log ("Zapisywanie harmonogramów (" + lm.getSize() + ")" );
                        byte[][] hrm;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream(64);
                        int j, k, h, i2;
                        i2 = 0x10;
                        for( h = 0; h < lm.getSize(); h++ ){
                            hrm = (byte [][]) lm.get( h );
                            for( k = 0; k < 2; k++){
                                if( hrm[k][0] != -1 ){
                                    StringBuilder sb = new StringBuilder(40);
                                    sb.append( "h" ).append( h );
                                    sb.append( ": [" );
                                    for( j = 0; j < 8; j++ ){
                                        sb.append( Integer.toHexString( 
                                                hrm[ k ][ j ] & 0xff ) );
                                        sb.append( " " );
                                        baos.write( hrm[ k ][ j ] );
                                    }
                                    sb.append( "]" );
                                    log (sb.toString() );
                                }
                            }
                            if( baos.size() >= 64){
                                bl04.Download((byte)-2, (char)i2, baos.
                                        toByteArray(), bl04.Todp);
                                i2 = i2 + baos.size();
                                baos.reset();
                            }
                        }
                        // Eight zero bytes close the list. Example: three full entries give 48
                        // bytes, no earlier send, so 56 bytes go to 0x10, and the byte log
                        // computes 16 - 16 - 8 + 56 = 48.
                        for( int y = 0; y < 8; y++)
                            baos.write( 0 );
                        bl04.Download((byte)-2, (char) i2, baos
                                .toByteArray(), bl04.Todp);
                        log ("Ustawiono " + lm.getSize() + " harmonogramy" );
                        log ("bajtów: " + ( i2 - 16 - 8 + baos.size() ) );
                        info = s;
                    }
                    try {
                        bl04.End_Seq( bl04.Todp );
                    } catch (Exception e) {
                    }
                    // The helper thread only sleeps 11 s. Joining it after the notice keeps the
                    // dialog from closing until about 11 s after the restart call; a failed
                    // restart is ignored.
                    if( info != null ){
                        Thread th = new Thread (){
                            @Override
                            public void run(){
                                try {
                                    sleep( 11000 );
                                } catch (Exception E) { }
                            }
                        };
                        th.start();
                        try {
                            bl04.restart( bl04.Todp );
                        } catch (Exception E) {
                        }
                        JOptionPane.showMessageDialog(this, info, "Uwaga", 
                                JOptionPane.INFORMATION_MESSAGE);
                        th.join( 11000 );
                    }
                    if( prog != null )
                        prog.info.setText("Zapisano konfigurację");
                } catch( Exception E ){
                    if( prog != null )
                        prog.info.setText( "Niepowodzenie" );
                    log ( E );
                    JOptionPane.showMessageDialog( this, E.getMessage(), 
                            "Błąd", JOptionPane.ERROR_MESSAGE );
                }
                finally {
                    try{
                        bl04.End_Seq(bl04.Todp);
                    } catch (Exception e) { }
                }
            }            
        }
        setVisible( false );
        dispose();
    }
    
    /**
     * Sets the checkboxes from the mask bits 1, 4, 8, 16, 32, 64 and 128 (zda0, zda2 to zda7); bit
     * 2 has no checkbox.
     */
    private void zdarzenia( byte zda ){
        int i = zda & 0xff;
        zda0.setSelected( ( i & 1 ) > 0 );
        zda2.setSelected( ( i & 4 ) > 0 );
        zda3.setSelected( ( i & 8 ) > 0 );
        zda4.setSelected( ( i & 16 ) > 0 );
        zda5.setSelected( ( i & 32 ) > 0 );
        zda6.setSelected( ( i & 64 ) > 0 );
        zda7.setSelected( ( i & 128 ) > 0 );
    }
    
    /**
     * Inverse of zdarzenia(byte): sums the bit values of the ticked boxes. Example: zda0 and zda7
     * ticked give 1 + 128 = 0x81, returned as (byte)-127.
     */
    private byte zdarzenia(){
        int z = 0;
        if( zda0.isSelected() ) z++;
        if( zda2.isSelected() ) z += 4;
        if( zda3.isSelected() ) z += 8;
        if( zda4.isSelected() ) z += 16;
        if( zda5.isSelected() ) z += 32;
        if( zda6.isSelected() ) z += 64;
        if( zda7.isSelected() ) z += 128;
        return  (byte)(z & 0xff);
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) { 
        // Runs the dialog without an owner, so a private lock is used and log calls do nothing;
        // closing the window exits the JVM.
        EventQueue.invokeLater(new Runnable() {
            
            @Override
            public void run() {
                Konfiguracja dialog = new Konfiguracja(new javax.
                        swing.JFrame(), true, null );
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
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox autosyn;
    private JButton cancelButton;
    private JLabel czasl;
    private JLabel czass;
    private JButton dodajBut;
    private JCheckBox dzielCheck;
    private JPanel glowny;
    private JLabel jLabel1;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JList lista;
    private JTextField nazwa;
    private JSpinner ns;
    private JButton okButton;
    private JLabel pbLab;
    private JSpinner pbSpi;
    private JProgressBar postep;
    private JButton synchBut;
    private JCheckBox ust0;
    private JCheckBox ust1;
    private JCheckBox ust2;
    private JButton usunBut;
    private JLabel versionLabel;
    private JButton wgrajBut;
    private JButton zaawBut;
    private JCheckBox zda0;
    private JCheckBox zda2;
    private JCheckBox zda3;
    private JCheckBox zda4;
    private JCheckBox zda5;
    private JCheckBox zda6;
    private JCheckBox zda7;
    // End of variables declaration//GEN-END:variables
    
    private int returnStatus = RET_CANCEL;
    
    /**
     * Metoda przetwarzająca zdarzenia naciśnięcia klawiatury.
     * @param e zdarzenie klawiatury
     * @return true, jeśli zdarzenie zostało przetworzone.
     */
    @Override
    public boolean dispatchKeyEvent( KeyEvent e ){
        // Acts only on key release. Returning true marks the key as handled; false lets it
        // through.
        if( e.getID() == KeyEvent.KEY_RELEASED ){
            switch( e.getKeyCode() ){
                // H typed outside the name field falls through to the Insert case and opens the
                // schedule editor; inside the field it is left to the text field.
                case KeyEvent.VK_H:
                    if( e.getSource() == nazwa )
                        return false;
                case KeyEvent.VK_INSERT:
                    dodajBut.doClick();
                    return true;
                // Delete inside the name field edits the text; elsewhere it removes the last
                // schedule.
                case KeyEvent.VK_DELETE:
                    if( e.getSource() == nazwa )
                        return false;
                    usunBut.doClick();
                    return true;
                case KeyEvent.VK_F4:
                case KeyEvent.VK_ESCAPE:
                    cancelButton.doClick();
                    return true;
                case KeyEvent.VK_F2:
                case KeyEvent.VK_ENTER:
                    okButton.doClick();
                    return true;
                // N outside the name field moves focus to it and selects its text.
                case KeyEvent.VK_N:                    
                    if( e.getSource() == nazwa )
                        return false;
                    nazwa.requestFocusInWindow();
                    nazwa.selectAll();
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Forwards to the owner's log; without an owner nothing is recorded.
     */
    private void log( Object l ){
        if( prog != null )
            prog.log( l );
    }
}
