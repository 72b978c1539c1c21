/*
 * Stand-in for the SGP web service (its .../sgp/ws/v1/ endpoints), which can't be had here. It
 * serves, on a port of 127.0.0.1, what the app asks for, from the data in dados.json beside this
 * file, and keeps what the app sends in memory. Where the app parses "one object or an array", a
 * single element goes out as one object, several as an array, and none leaves the key out.
 */
package sgp;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ServidorSgp {

    public static final String ARQUIVO_DADOS = "stubs/sgp/dados.json";
    private static ServidorSgp atual;

    private final HttpServer servidor;
    private JsonObject dados;
    private long proximoId = 1000;

    public ServidorSgp(int porta) throws IOException {
        carregar();
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/sgp/", this::atender);
        servidor.start();
    }

    /**
     * Starts the stand-in once on a free port, points the app at it through the sgp.ipDestino
     * property and reloads its data, so each caller begins from dados.json.
     */
    public static synchronized ServidorSgp iniciar() throws IOException {
        if (atual == null) {
            atual = new ServidorSgp(0);
            System.setProperty("sgp.ipDestino", atual.endereco());
        }
        atual.carregar();
        return atual;
    }

    public static void main(String[] args) throws IOException {
        ServidorSgp servidor = new ServidorSgp(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SGP stand-in at " + servidor.endereco());
    }

    public String endereco() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/sgp/";
    }

    /** Everything the stand-in holds, including what the app has sent. */
    public synchronized JsonObject dados() {
        return dados;
    }

    private synchronized void carregar() throws IOException {
        try (Reader leitor = Files.newBufferedReader(Paths.get(ARQUIVO_DADOS), StandardCharsets.UTF_8)) {
            dados = JsonParser.parseReader(leitor).getAsJsonObject();
        }
        for (String lista : new String[]{"respostasRecebidas", "itensRecebidos", "itensGenRecebidos", "fotosRecebidas", "evidenciasRecebidas"}) {
            dados.add(lista, new JsonArray());
        }
    }

    private void atender(HttpExchange troca) throws IOException {
        try {
            String caminho = troca.getRequestURI().getPath().substring("/sgp/".length()).trim();
            Map<String, List<String>> parametros = parametros(troca.getRequestURI().getRawQuery());
            synchronized (this) {
                if ("POST".equals(troca.getRequestMethod())) {
                    String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    receber(troca, caminho, corpo);
                } else {
                    consultar(troca, caminho, parametros);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            responder(troca, 500, "{}");
        }
    }

    private void consultar(HttpExchange troca, String caminho, Map<String, List<String>> p) throws IOException {
        if (caminho.isEmpty()) {
            responder(troca, 200, "{\"sgp\":\"ok\"}");
        } else if (caminho.startsWith("ws/v1/cliente/buscarClientes/")) {
            String tecnico = caminho.substring("ws/v1/cliente/buscarClientes/".length());
            List<JsonObject> clientes = filtrar("clientes", c -> contem(c.getAsJsonArray("tecnicos"), tecnico));
            clientes.forEach(c -> c.remove("tecnicos"));
            responder(troca, 200, envolver("clientes", umOuVarios(clientes)));
        } else if (caminho.equals("ws/v1/filiais")) {
            responder(troca, 200, new Gson().toJson(filtrar("filiais", em(p, "clienteIds", "matrizId"))));
        } else if (caminho.equals("ws/v1/projetos")) {
            responder(troca, 200, envolver("projetos", umOuVarios(filtrar("projetos", em(p, "clientesIdString", "clienteId")))));
        } else if (caminho.equals("ws/v1/atividades")) {
            responder(troca, 200, envolver("atividades", umOuVarios(filtrar("atividades", em(p, "projetosId", "projetoId")))));
        } else if (caminho.equals("ws/v1/empreiteiras")) {
            responder(troca, 200, envolver("empreiteiras", umOuVarios(filtrar("empreiteiras", em(p, "atividadeId", "atividadeId")))));
        } else if (caminho.equals("ws/v1/fichasVerificacao")) {
            List<JsonObject> fichas = filtrar("fichasVerificacao", em(p, "atividadeId", "atividade"));
            for (JsonObject ficha : fichas) {
                JsonObject revisao = ficha.getAsJsonObject("revisoes");
                if (revisao == null) {
                    continue;
                }
                List<JsonObject> grupos = lista(revisao.getAsJsonArray("grupos"));
                for (JsonObject grupo : grupos) {
                    grupo.add("itens", umOuVarios(lista(grupo.getAsJsonArray("itens"))));
                }
                revisao.add("grupos", umOuVarios(grupos));
                revisao.add("itensGen", umOuVarios(lista(revisao.getAsJsonArray("itensGen"))));
            }
            responder(troca, 200, envolver("fichasVerificacao", umOuVarios(fichas)));
        } else if (caminho.equals("ws/v1/RespostasReprovadas")) {
            responder(troca, 200, envolver("respostas", umOuVarios(filtrar("respostasReprovadas", r -> true))));
        } else if (caminho.equals("ws/v1/solicitacoesnc/getFichasPendentesInspecao")) {
            responder(troca, 200, new Gson().toJson(filtrar("fichasNc", em(p, "projetoIds", "projetoId").and(ServidorSgp::pendente))));
        } else {
            responder(troca, 404, "{}");
        }
    }

    private void receber(HttpExchange troca, String caminho, String corpo) throws IOException {
        if (caminho.equals("ws/v1/usuario/login")) {
            Map<String, List<String>> form = parametros(corpo);
            List<JsonObject> usuarios = filtrar("usuarios", em(form, "login", "login").and(em(form, "senha", "senha")));
            if (usuarios.isEmpty()) {
                responder(troca, 401, "{}");
                return;
            }
            JsonObject usuario = usuarios.get(0);
            usuario.remove("login");
            usuario.remove("senha");
            responder(troca, 200, usuario.toString());
            return;
        }
        JsonObject objeto = JsonParser.parseString(corpo).getAsJsonObject();
        if (caminho.equals("ws/v1/respostas/postRespFichas")) {
            // A correction of a rejected answer ends that rejection.
            long rejeitada = objeto.has("idDaFichaRejeitada") ? objeto.get("idDaFichaRejeitada").getAsLong() : 0;
            guardados("respostasReprovadas", r -> rejeitada != 0 && r.get("id").getAsLong() == rejeitada)
                    .forEach(dados.getAsJsonArray("respostasReprovadas")::remove);
            objeto.addProperty("id", proximoId++);
            guardar(troca, "respostasRecebidas", objeto);
        } else if (caminho.equals("ws/v1/respostas/postRespItens")) {
            if (itemExiste(objeto.get("itemId").getAsString())) {
                guardar(troca, "itensRecebidos", objeto);
            } else {
                responder(troca, 422, "{}");
            }
        } else if (caminho.equals("ws/v1/respostas/postRespItensGen")) {
            guardar(troca, "itensGenRecebidos", objeto);
        } else if (caminho.equals("ws/v1/respostas/fotos")) {
            guardar(troca, "fotosRecebidas", objeto);
        } else if (caminho.equals("ws/v1/solicitacoesnc/postFichaVerificacaoNaoConformidade")) {
            JsonElement webId = objeto.get("webId");
            List<JsonObject> existentes = webId == null ? List.of()
                    : guardados("fichasNc", f -> f.get("webId").getAsLong() == webId.getAsLong());
            if (existentes.isEmpty()) {
                long numero = proximoId++;
                objeto.addProperty("numeroRegistro", numero);
                objeto.addProperty("webId", numero);
                objeto.addProperty("sincronismo", 0);
                dados.getAsJsonArray("fichasNc").add(objeto);
                responder(troca, 200, objeto.toString());
            } else {
                JsonObject ficha = existentes.get(0);
                for (String campo : new String[]{"parecerTecnico", "tipoAcao", "caracteristicaNaoConfimidade", "descricaoOcorrencia", "referencia"}) {
                    if (objeto.has(campo)) {
                        ficha.add(campo, objeto.get(campo));
                    }
                }
                responder(troca, 200, ficha.toString());
            }
        } else if (caminho.equals("ws/v1/solicitacoesnc/postEvidencias")) {
            String tipo = objeto.has("type") ? objeto.get("type").getAsString() : "";
            if (tipo.startsWith("image/") || tipo.equals("application/pdf")) {
                guardar(troca, "evidenciasRecebidas", objeto);
            } else {
                responder(troca, 415, "{}");
            }
        } else {
            responder(troca, 404, "{}");
        }
    }

    /** Whether a checklist of the data file has an item with this id. */
    private boolean itemExiste(String itemId) {
        for (JsonObject ficha : lista(dados.getAsJsonArray("fichasVerificacao"))) {
            if (!ficha.has("revisoes")) {
                continue;
            }
            for (JsonObject grupo : lista(ficha.getAsJsonObject("revisoes").getAsJsonArray("grupos"))) {
                for (JsonObject item : lista(grupo.getAsJsonArray("itens"))) {
                    if (item.get("id").getAsString().equals(itemId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Rows whose field holds one of the values the request gives for the parameter. */
    private static Predicate<JsonObject> em(Map<String, List<String>> parametros, String parametro, String campo) {
        return objeto -> parametros.getOrDefault(parametro, List.of()).contains(objeto.get(campo).getAsString());
    }

    /** A sheet is pending inspection until it gets a technical opinion. */
    private static boolean pendente(JsonObject ficha) {
        return !ficha.has("parecerTecnico") || ficha.get("parecerTecnico").getAsString().isEmpty();
    }

    private void guardar(HttpExchange troca, String lista, JsonObject objeto) throws IOException {
        dados.getAsJsonArray(lista).add(objeto);
        responder(troca, 200, objeto.toString());
    }

    /** Copies of the rows of a list of dados.json that pass the test. */
    private List<JsonObject> filtrar(String lista, Predicate<JsonObject> teste) {
        List<JsonObject> resultado = new ArrayList<>();
        guardados(lista, teste).forEach(objeto -> resultado.add(objeto.deepCopy()));
        return resultado;
    }

    /** The stored rows themselves, not copies, of a list of dados.json that pass the test. */
    private List<JsonObject> guardados(String lista, Predicate<JsonObject> teste) {
        List<JsonObject> resultado = lista(dados.getAsJsonArray(lista));
        resultado.removeIf(teste.negate());
        return resultado;
    }

    private static List<JsonObject> lista(JsonArray array) {
        List<JsonObject> resultado = new ArrayList<>();
        if (array != null) {
            array.forEach(e -> resultado.add(e.getAsJsonObject()));
        }
        return resultado;
    }

    private static JsonElement umOuVarios(List<JsonObject> objetos) {
        if (objetos.size() == 1) {
            return objetos.get(0);
        }
        JsonArray array = new JsonArray();
        objetos.forEach(array::add);
        return array;
    }

    private static String envolver(String chave, JsonElement valor) {
        JsonObject objeto = new JsonObject();
        if (!(valor.isJsonArray() && valor.getAsJsonArray().isEmpty())) {
            objeto.add(chave, valor);
        }
        return objeto.toString();
    }

    private static boolean contem(JsonArray array, String valor) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(valor)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, List<String>> parametros(String texto) {
        Map<String, List<String>> parametros = new HashMap<>();
        if (texto == null) {
            return parametros;
        }
        for (String par : texto.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                String nome = URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8);
                String valor = URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8).trim();
                parametros.computeIfAbsent(nome, k -> new ArrayList<>()).add(valor);
            }
        }
        return parametros;
    }

    private static void responder(HttpExchange troca, int codigo, String corpo) throws IOException {
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }
}
