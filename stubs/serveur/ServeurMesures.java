package serveur;

import com.sun.net.httpserver.HttpExchange;
import be.ciger.util.DateUtil;
import com.sun.net.httpserver.HttpServer;
import dg2.hydro.helper.GDef;
import dg2.hydro.helper.Mesure;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Remplaçant (stubs/) du serveur de données de l'applet, qui n'est pas disponible.
 * Calcule ses réponses à partir des fichiers DATA_DIR/CODE.csv (une ligne par jour,
 * yyyy-MM-dd;valeur) et les envoie sérialisées, comme l'applet les lit :
 * - hymesclassee.do?mesure=CODE&annee=A&annee_fin=B : une Mesure, les valeurs journalières
 *   des années A..B classées de la plus forte à la plus faible ;
 * - hymesclasseeperc.do?mesure=CODE : un Vector des percentiles P10, P50, P90 par rang.
 * Sert aussi l'applet à son hôte (hyapplet.jar, hyapplet.jnlp).
 * Lancement : java -cp target/hyapplet.jar serveur.ServeurMesures PORT DATA_DIR
 */

public class ServeurMesures {

    // nombre minimum de valeurs d'une année complète (règle de l'applet)
    static final int NB_MIN = 356;
    // nombre minimum d'années complètes pour P10 et P90
    static final int NB_ANNEES_PERC = 10;

    public static void main(String[] args) throws IOException {
        HttpServer s = demarrer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serveur de mesures sur http://localhost:" + s.getAddress().getPort() + "/");
    }

    /** Démarre le serveur sur l'adresse locale (port 0 : port libre) */
    public static HttpServer demarrer(int port, final File dossier) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/hymesclassee.do", ex -> {
            Map<String, String> p = parametres(ex);
            int a = Integer.parseInt(p.get("annee")), b = Integer.parseInt(p.get("annee_fin"));
            envoyer(ex, classee(p.get("mesure"), lire(dossier, p.get("mesure")), a, b));
        });
        s.createContext("/hymesclasseeperc.do", ex -> {
            String code = parametres(ex).get("mesure");
            envoyer(ex, percentiles(code, lire(dossier, code)));
        });
        s.createContext("/hyapplet.jar", ex -> {
            try {
                File jar = new File(ServeurMesures.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                repondre(ex, "application/java-archive", Files.readAllBytes(jar.toPath()));
            } catch (Exception e) {
                ex.sendResponseHeaders(404, -1);
            }
        });
        s.createContext("/hyapplet.jnlp", ex -> {
            String jnlp = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<jnlp spec=\"1.0+\" codebase=\"http://" + ex.getRequestHeaders().getFirst("Host") + "/\">\n"
                    + "  <information><title>Débits classés</title><vendor>dg2</vendor></information>\n"
                    + "  <resources><j2se version=\"1.8+\"/><jar href=\"hyapplet.jar\" main=\"true\"/></resources>\n"
                    + "  <applet-desc name=\"HyAppletClassee\" main-class=\"dg2.hyapplet.HyAppletClassee\" width=\"620\" height=\"400\"/>\n"
                    + "</jnlp>\n";
            repondre(ex, "application/x-java-jnlp-file", jnlp.getBytes(StandardCharsets.UTF_8));
        });
        s.start();
        return s;
    }

    // valeurs journalières du fichier CODE.csv
    static TreeMap<LocalDate, Double> lire(File dossier, String code) throws IOException {
        TreeMap<LocalDate, Double> v = new TreeMap<>();
        for (String l : Files.readAllLines(new File(dossier, code + ".csv").toPath())) {
            String[] c = l.trim().split(";");
            if (c.length == 2)
                v.put(LocalDate.parse(c[0]), Double.parseDouble(c[1]));
        }
        return v;
    }

    // tous les jours du 1er janvier A au 31 décembre B, classés de la plus forte à la plus faible
    static Mesure classee(String code, TreeMap<LocalDate, Double> v, int a, int b) {
        LocalDate d0 = LocalDate.of(a, 1, 1);
        List<Double> l = new ArrayList<>();
        for (LocalDate d = d0; d.getYear() <= b; d = d.plusDays(1))
            l.add(v.getOrDefault(d, GDef.NO_VAL_FLOAT));
        Mesure m = mesure(code, trier(l));
        m.setDebut(DateUtil.fromJour(d0.toEpochDay()));
        return m;
    }

    // percentiles 10, 50 et 90 par rang (1..366) des années complètes classées
    static Vector<Mesure> percentiles(String code, TreeMap<LocalDate, Double> v) {
        Map<Integer, List<Double>> annees = new TreeMap<>();
        for (Map.Entry<LocalDate, Double> e : v.entrySet())
            annees.computeIfAbsent(e.getKey().getYear(), k -> new ArrayList<>()).add(e.getValue());
        List<double[]> completes = new ArrayList<>();
        for (List<Double> l : annees.values())
            if (l.size() >= NB_MIN)
                completes.add(trier(l));
        double[] p = { 0.1, 0.5, 0.9 };
        double[][] val = new double[p.length][366];
        for (int r = 0; r < 366; r++) {
            // valeurs des années à ce rang, croissantes
            List<Double> x = new ArrayList<>();
            for (double[] c : completes)
                if (r < c.length)
                    x.add(c[r]);
            x.sort(null);
            int n = x.size();
            for (int k = 0; k < p.length; k++) {
                val[k][r] = GDef.NO_VAL_FLOAT;
                if (n > 0 && (p[k] == 0.5 || completes.size() >= NB_ANNEES_PERC)) {
                    double pos = (n - 1) * p[k];
                    int i = (int) Math.floor(pos);
                    val[k][r] = i + 1 < n ? x.get(i) + (pos - i) * (x.get(i + 1) - x.get(i)) : x.get(i);
                }
            }
        }
        Vector<Mesure> res = new Vector<>();
        for (double[] t : val)
            res.add(mesure(code, t));
        return res;
    }

    private static double[] trier(List<Double> l) {
        l.sort((x, y) -> Double.compare(y, x));
        double[] t = new double[l.size()];
        for (int i = 0; i < t.length; i++)
            t[i] = l.get(i);
        return t;
    }

    private static Mesure mesure(String code, double[] val) {
        Mesure m = new Mesure();
        m.setCodeMesure(code);
        m.setMesure(code);
        m.setPasTemps(GDef.PAS_J);
        m.setVal(val);
        return m;
    }

    private static Map<String, String> parametres(HttpExchange ex) {
        Map<String, String> p = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null)
            for (String s : q.split("&")) {
                int i = s.indexOf('=');
                if (i > 0)
                    p.put(s.substring(0, i), URLDecoder.decode(s.substring(i + 1), StandardCharsets.UTF_8));
            }
        return p;
    }

    private static void envoyer(HttpExchange ex, Object o) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/x-java-serialized-object");
        ex.sendResponseHeaders(200, 0);
        try (ObjectOutputStream out = new ObjectOutputStream(ex.getResponseBody())) {
            out.writeObject(o);
        }
    }

    private static void repondre(HttpExchange ex, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
