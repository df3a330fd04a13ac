/*
 * Implements a serial link over USB devices through the jd2xx library. setConfig reads a serial
 * number, a read timeout and a pause flag. open finds and prepares the device; the send and
 * receive methods use its handle afterwards. close releases the handle and clears urz, so the next
 * open searches for a device again.
 */
package pl.zensalia.bl03.lacze;

import jd2xx.FT_DEVICE;
import jd2xx.jD2XX;

import pl.zensalia.bl03.ConfigFormBL03;
import pl.szob.Atrybuty;
import pl.szob.agent.LinkException;
import pl.szob.lacze.LaczeSzeregowe;

public class USB extends LaczeSzeregowe implements Runnable{
    private static final String PAUSE = "pause";
    private static final String NS = "ns";
    private static final String INTO = "into";
    /**
     * Shared by every instance and created lazily by open, so open must run before the other I/O
     * methods.
     */
    private static jD2XX jd2xx;
    private String ns;
    private FT_DEVICE urz;
    private long tl;

    
    public boolean isOpen(){
        return urz!=null && urz.ftHandle != 0;
    }

    public void open()throws Exception {

        try{
            // Loading the class early turns a missing jar or native library into a readable
            // exception.
            Class.forName("jd2xx.jD2XX");
        }catch(java.lang.UnsatisfiedLinkError le){
            throw new Exception("Błąd biblioteki jd2xx");
        }catch(java.lang.NoClassDefFoundError | java.lang.ClassNotFoundException ce){
            throw new Exception("Brak biblioteki jd2xx.jar");
        }

        if (jd2xx==null) jd2xx=new jD2XX();

        // A device set through ustUrzadzenie, or kept from an earlier open, skips the lookup.
        if (urz == null) {
          if (jd2xx.liczbaUrzadzen()==0) throw new LinkException("Brak urządzeń USB",null,this);

          // Example: ns "AB12.*" passes the prefix "AB12" to znajdzPodobny, while "AB12" is passed
          // whole to znajdzPoNS. A zero ftHandle counts as not found.
          if (this.ns!=null) {
            if (ns.contains(".*")) 
              urz = jd2xx.znajdzPodobny(ns.substring(0,ns.indexOf(".*")));
            else
              urz = jd2xx.znajdzPoNS(ns);
            if ((urz==null)||(urz.ftHandle == 0)) { urz = null; throw new LinkException("Brak urządzenia USB, NS:" + ns, null, this); }
          } else {
            FT_DEVICE[] FTD = jd2xx.wszystkieUrzadzenia();
            // With no serial number given, the first listed device is taken and opened.
            if (FTD.length>0) { urz=FTD[0]; jd2xx.otworz(urz); }	
            else throw new LinkException("Brak urządzenia USB",null,this);
          }
        }

        // Applied on every open: the read timeout tl, a latency timer of 10, and a purge of the
        // buffers.
        jd2xx.ustawLimitCzasu(urz.ftHandle,tl);
        jd2xx.SetLatencyTimer(urz.ftHandle,10);
        jd2xx.czysc(urz.ftHandle);
        // Example: description "X" and serial "123" give the name "X(123)". The name is built only
        // while it is still null.
        if (name==null) { StringBuilder sb=new StringBuilder(); if (urz.Description!=null) sb.append(urz.Description).append('(').append(urz.SerialNumber).append(')'); else sb.append(urz.SerialNumber);  name=sb.toString(); }
    }

    public void ustUrzadzenie(FT_DEVICE dv) {
        urz=dv;
    }

    public String pobNrS() {
        if (urz!=null) return urz.SerialNumber;
        return null;
    }    

    public void resume() throws Exception {
    }

    public void pause() { 
        czysc();
    }

    @Override
    public void close() {
       if (urz!=null) {
          try { jd2xx.czysc(urz.ftHandle); } catch (Exception e) {}
          try { jd2xx.zamknij(urz.ftHandle); } catch (Exception e) {}
          urz = null;
       }
    }
    
    @Override
    public void setConfig(Atrybuty conf) throws Exception {
        super.setConfig(conf);
        // The timeout is read from this.conf, set by super.setConfig, with a default of 120 ms.
        pause=ConfigFormBL03.getBoolConfParam(conf,PAUSE,false);
        ns=conf.wartTekst(NS);
        tl=ConfigFormBL03.getIntConfParam(this.conf,INTO, 120);
    }
    public static Atrybuty getForm() {
        // The form offers a free-text serial number, an integer timeout from 10 to 20000 with a
        // default of 120, and a boolean pause flag.
        ConfigFormBL03 form = new ConfigFormBL03();
        form.addParametr(NS);
        form.addParametrInfo(NS,"Numer seryjny urządzenia USB. Jeśli puste zostanie wybrane piersze kompatybilne urządzenie");
        form.addParametrLabel(NS,"NS");
        form.addIntParametr(INTO,10,20000,120);
        form.addParametrLabel(INTO,"Limit odcz. [ms]");
        form.addBoolParametr(PAUSE,false);
        form.addParametrLabel(PAUSE,"Nie zamykaj");
        form.addParametrInfo(PAUSE,"Łącze jest otwarte przez cały czas, usypiane po użyciu i wznawiane przed");
        return form.getForm();
    }

    public void wyslij(byte[] dane) throws Exception {
        // Waits 7 ms before each write. A short write count raises an exception.
        Thread.sleep(7); // krótka przerwa przed wysłaniem
        int n = jd2xx.pisz(urz.ftHandle,dane);
        if (n!=dane.length) throw new Exception("Bład przy wysyłaniu danych");
    }

    /**
     * Polls the available byte count without sleeping until data arrives. Returns null once the
     * timeout in milliseconds passes; otherwise it returns whatever czytaj gives.
     */
    public byte[] odbierz(int timeout) throws Exception {
        byte[] res;
        long t1 = System.currentTimeMillis()+timeout;
        final long ftHandle = urz.ftHandle;
        while (jd2xx.dostepneDane(ftHandle)==0)
            if (System.currentTimeMillis()>=t1) return null;
        res = jd2xx.czytaj(ftHandle);
        return res;
    }
    
    public int odbierz(byte[] buf, int timeout) throws Exception {
        // The device timeout is reset only when it differs from the cached tl, which avoids a
        // driver call on every read.
        if (timeout!=tl) {
            tl=timeout;
            jd2xx.ustawLimitCzasu(urz.ftHandle,tl);
        }
        return jd2xx.czytaj(urz.ftHandle,buf,buf.length);
    }
    
    public void czysc() {
        try { jd2xx.czysc(urz.ftHandle); } catch (Exception e) {}
    }

    public void noweDane(byte[] buf, int off, int l) {
      
    }
    
    @Override
    public void run() {

    }
}
