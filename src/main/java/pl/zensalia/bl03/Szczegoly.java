/*
 * Builds a two-tab pane: one tab holds the connection settings of the main window oknoGl, the
 * other a scrolling log list. Choosing a link type in typLacza loads that link's defaults, shows a
 * settings view for it and saves at once through zapisz. zapisz reads whichever view is in
 * laczeKonfPanel back into oknoGl.laczeKonf and records the link name. The timeout spinner writes
 * straight into oknoGl.Todp and the "todp" property.
 */
package pl.zensalia.bl03;

import java.awt.Component;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.zensalia.bl03.lacze.USB;
import pl.szob.Atrybuty;

public class Szczegoly extends javax.swing.JTabbedPane {
    private LicznikBL03 oknoGl;

    /**
     * Created on first use and reused for every link type except TCP/IP; zapisz reads its
     * parameters.
     */
    private ConfigFormBL03 confFrm=null;

    private DefaultListModel lm;
    private PanelTCPIP panelTCPIP;
    private javax.swing.JButton zapiszBut;
    protected javax.swing.JComboBox typLacza;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    protected javax.swing.JSpinner limitCzasu;
    protected javax.swing.JScrollPane laczeKonfPanel;
    private javax.swing.JList loglista;
    private javax.swing.JScrollPane logpanel;
    protected javax.swing.JPanel polaczPanel;

    /**
     * Selecting the saved link index fires the combo's action listener, which loads and shows that
     * link's settings. Setting the spinner to oknoGl.Todp likewise fires its change listener,
     * which writes the value back to the "todp" property.
     */
    public Szczegoly(LicznikBL03 oknoGl) {
        this.oknoGl = oknoGl;
        initComponents();
        String s = oknoGl.konf.getProperty("lacze");
        if(s!=null)
            for(int i=0;i<LicznikBL03.nazwyL.length;i++)
                if(LicznikBL03.nazwyL[i].equals(s))typLacza.setSelectedIndex(i);
        limitCzasu.setValue(oknoGl.Todp);
    }

    public void setListModel(DefaultListModel lm){
        this.lm = lm;
        loglista.setModel(lm);
    }

    /**
     * Must run after setListModel, since lm starts null. Scrolling to the last index keeps the
     * newest entry visible.
     */
    public void addLog(Object o){
        lm.addElement(o);
        loglista.ensureIndexIsVisible(lm.getSize()-1);
    }


    /**
     * The kind of view in the scroll pane decides the save path. A PanelTCPIP yields ip and port
     * entries, creating laczeKonf if needed. Any other view saves confFrm's parameters, or returns
     * early when no form exists yet, so neither the config nor the "lacze" property changes. Any
     * exception is shown in an error dialog.
     */
    public void zapisz()
    {
        try{
            Component view = laczeKonfPanel.getViewport().getView();
            if(view instanceof PanelTCPIP ){
                PanelTCPIP p = (PanelTCPIP)view;
                if(oknoGl.laczeKonf==null)oknoGl.laczeKonf =new Atrybuty();
                oknoGl.laczeKonf.ustaw("ip",p.getIp());
                oknoGl.laczeKonf.ustaw("port",p.getPort());
            }else{

               if(confFrm==null)return;
               oknoGl.laczeKonf=confFrm.getParams();
            }

            oknoGl.zapiszLaczeKonf();

            oknoGl.setProperty("lacze", oknoGl.laczeN);

        }catch(Exception E){
             JOptionPane.showMessageDialog(this,E, "Błąd", JOptionPane.ERROR_MESSAGE, null);

        }
    }
    private void initComponents() {

        zapiszBut = new javax.swing.JButton();
        polaczPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        typLacza = new javax.swing.JComboBox<>();
        laczeKonfPanel = new javax.swing.JScrollPane();
        jLabel2 = new javax.swing.JLabel();
        limitCzasu = new javax.swing.JSpinner();
        jLabel3 = new javax.swing.JLabel();
        logpanel = new javax.swing.JScrollPane();
        loglista = new javax.swing.JList<>();

        zapiszBut.setText("Zapisz");
        zapiszBut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zapiszButActionPerformed(evt);
            }
        });

        setBackground(new java.awt.Color(255, 255, 255));
        setOpaque(true);
        addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                formStateChanged(evt);
            }
        });

        polaczPanel.setBackground(new java.awt.Color(255, 255, 255));
        // With a null layout, every child is placed by the setBounds calls that follow.
        polaczPanel.setLayout(null);

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("[ms]");
        jLabel3.setToolTipText("Limit czasu na odpowiedź. Ustaw większą wartość jeśli łacze jest wolne");
        // The label and the spinner reuse jLabel3's tooltip, so it is set before they copy it.
        jLabel1.setToolTipText(jLabel3.getToolTipText());
        polaczPanel.add(jLabel1);
        jLabel1.setBounds(360, 33, 30, 23);

        typLacza.setModel(new DefaultComboBoxModel<>(new String[] { "Port USB", "Port szeregowy (Automatycznie)", "Port COM", "Połaczenie TCP/IP", "Bluetooth" }));
        typLacza.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                typLaczaActionPerformed(evt);
            }
        });
        polaczPanel.add(typLacza);
        typLacza.setBounds(120, 5, 270, 23);
        polaczPanel.add(laczeKonfPanel);
        laczeKonfPanel.setBounds(10, 63, 545, 130);

        jLabel2.setText("Typ połączenia:");
        polaczPanel.add(jLabel2);
        jLabel2.setBounds(10, 5, 100, 23);

        // Starts at 3000 ms and allows 200 to 10000 in steps of 200; the constructor then replaces
        // the start value.
        limitCzasu.setModel(new SpinnerNumberModel(3000, 200, 10000, 200));
        limitCzasu.setToolTipText(jLabel3.getToolTipText());
        limitCzasu.addChangeListener(new ChangeListener() {
          public void stateChanged(ChangeEvent evt) {
            limitCzasuStateChanged(evt);
          }
        });
        polaczPanel.add(limitCzasu);
        limitCzasu.setBounds(120, 33, 235, 23);

        jLabel3.setText("Limit czasu:");
        polaczPanel.add(jLabel3);
        jLabel3.setBounds(10, 33, 100, 23);
        polaczPanel.add(zapiszBut);
        zapiszBut.setBounds(430, 19, 110, 25);

        addTab("Połączenie", polaczPanel);

        logpanel.setFocusable(false);

        loglista.setFocusable(false);
        logpanel.setViewportView(loglista);

        addTab("Dziennik", logpanel);

    }

    private void typLaczaActionPerformed(java.awt.event.ActionEvent evt) {
       try{
         // Drops the previous link's view; setViewportView builds a new viewport for the next one.
         laczeKonfPanel.setViewport(null);
         Atrybuty def=null;
         oknoGl.laczeN = LicznikBL03.nazwyL[typLacza.getSelectedIndex()];
        // Odczytaj konf. dla wybranego łącza z zasobów lub z pliku
         try{
            String s = oknoGl.konf.getProperty("lacze");
            def = new Atrybuty();
            Reader fr=null;
            // Only the link that matches the saved "lacze" property reads the user's lacze.conf
            // file; any other link reads "/<name>.conf" from the classpath. Both are read as
            // UTF-8.
            if(oknoGl.laczeN.equals(s))
                fr = new InputStreamReader(new FileInputStream("lacze.conf"),"utf8");
            else
                fr = new InputStreamReader(getClass().getResourceAsStream("/" + oknoGl.laczeN.concat(".conf")),"utf8");
            try { def.laduj(fr); } finally { fr.close(); }
         } catch (Exception E) {
             E.printStackTrace();
             def=null;
          }

        // Index 3 matches the fourth combo entry, the TCP/IP one; its panel is kept in panelTCPIP
        // and refilled with ip and port.
        if(oknoGl.laczeN.equals(LicznikBL03.nazwyL[3])){

            if(panelTCPIP==null)panelTCPIP = new PanelTCPIP();
            panelTCPIP.setIp(def.wartTekst("ip"));
            panelTCPIP.setPort(def.wartTekst("port"));
            laczeKonfPanel.setViewportView(panelTCPIP);



        }else if(oknoGl.laczeN.equals(LicznikBL03.nazwyL[0])){
                // The "pause" parameter is removed from the form, so it is never shown in this
                // tab.
                Atrybuty form = USB.getForm();
                if(confFrm==null)confFrm = new ConfigFormBL03();
                form.usun("pause");
                confFrm.setForm(form);
                laczeKonfPanel.setViewportView(confFrm.getFormPanel(def));
        }else{
                // Any other link class is found by name in pl.szob.lacze, and its static getForm
                // is called by reflection.
                Class c = Class.forName("pl.szob.lacze." + oknoGl.laczeN);
                Atrybuty form = (Atrybuty)c.getMethod("getForm").invoke(null);
                if(confFrm==null)confFrm = new ConfigFormBL03();
                form.usun("pause");
                confFrm.setForm(form);
                laczeKonfPanel.setViewportView(confFrm.getFormPanel(def));

        }
        // Saving right away makes a change of link type persist without pressing the save button.
        zapisz();

       }catch(java.lang.NoClassDefFoundError noC){
             // Example: the message "jd2xx/jD2XX" is cut at its last slash to "jd2xx", naming the
             // package to install.
             JOptionPane.showMessageDialog(this,"Zainstaluj " + noC.getMessage().substring(0, noC.getMessage().lastIndexOf("/")), "Brak skladnika", JOptionPane.ERROR_MESSAGE, null);
            
        }catch(Exception E){

             JOptionPane.showMessageDialog(this,E, "Błąd", JOptionPane.ERROR_MESSAGE, null);

        }
    }

    private void zapiszButActionPerformed(java.awt.event.ActionEvent evt) {
        zapisz();
    }

    private void formStateChanged(ChangeEvent evt) {

    }

    private void limitCzasuStateChanged(ChangeEvent evt) {
        // The spinner model only yields the values it allows, so Todp stays between 200 and 10000.
        oknoGl.Todp = ((Number)limitCzasu.getValue()).intValue();
        oknoGl.konf.setProperty("todp",String.valueOf(oknoGl.Todp));
    }

}
