package br.com.nortanex.sfomobile.interfaces;

public interface Variables {
    /**
     * Both base addresses end in a slash, so relative endpoint paths resolve under sgp.
     */
    public static final String ipDestinoTest = "http://192.168.1.3:8080/sgp/";
    /**
     * The SGP server's address; the system property sgp.ipDestino points the app at another one.
     */
    public static final String ipDestino = System.getProperty("sgp.ipDestino", "https://app.empresa.example/sgp/");
}
