package pl.szob;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Ordered key/value settings. The text form is one "key=value" line per entry in insertion
 * order; in values a backslash is written as "\\" and a line break as "\n", lines starting with
 * '#' and blank lines are skipped on reading. The same content always gives the same text.
 */
public class Atrybuty {
  private final List<String> klucze = new ArrayList<>();
  private final List<Object> wartosci = new ArrayList<>();

  /** A null value removes the key, so an empty form field leaves no entry. */
  public void ustaw(String klucz, Object wartosc) {
    // Keys are unique. Setting an existing key replaces its value in place, so it keeps its
    // position in the text form; a new key goes to the end.
    int i = klucze.indexOf(klucz);
    if (wartosc == null) {
      if (i >= 0) usun(klucz);
    } else if (i >= 0) {
      wartosci.set(i, wartosc);
    } else {
      klucze.add(klucz);
      wartosci.add(wartosc);
    }
  }

  public Object wartosc(String klucz) {
    int i = klucze.indexOf(klucz);
    return i < 0 ? null : wartosci.get(i);
  }

  public Object wartosc(int i) {
    return wartosci.get(i);
  }

  public Object klucz(int i) {
    return klucze.get(i);
  }

  public int rozmiar() {
    return klucze.size();
  }

  public String wartTekst(String klucz) {
    Object w = wartosc(klucz);
    return w == null ? null : w.toString();
  }

  public void usun(String klucz) {
    int i = klucze.indexOf(klucz);
    if (i >= 0) {
      klucze.remove(i);
      wartosci.remove(i);
    }
  }

  public void laduj(Reader r) throws IOException {
    BufferedReader br = new BufferedReader(r);
    String linia;
    while ((linia = br.readLine()) != null) {
      int rw = linia.indexOf('=');
      // Lines without '=' are skipped. The key is everything before the first '=', trimmed, so a
      // value may itself contain '='. A key read twice keeps its first position and its last
      // value.
      if (linia.isBlank() || linia.startsWith("#") || rw < 0) continue;
      StringBuilder sb = new StringBuilder();
      for (int i = rw + 1; i < linia.length(); i++) {
        char c = linia.charAt(i);
        // A backslash takes the next character as it is, except "\n", which becomes a line break;
        // "\\" gives one backslash. A lone backslash at the end of a line stays.
        if (c == '\\' && i + 1 < linia.length()) {
          c = linia.charAt(++i);
          if (c == 'n') c = '\n';
        }
        sb.append(c);
      }
      ustaw(linia.substring(0, rw).trim(), sb.toString());
    }
  }

  public void zapisz(Writer w) throws IOException {
    for (int i = 0; i < klucze.size(); i++) {
      // Backslashes are doubled before line breaks become "\n"; in the other order the backslash
      // of each "\n" would be doubled too.
      String s = wartosci.get(i).toString().replace("\\", "\\\\").replace("\n", "\\n");
      w.write(klucze.get(i) + "=" + s + "\n");
    }
    w.flush();
  }
}
