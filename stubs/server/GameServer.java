/*
 * Stand-in for the game's online server, which can't be had: a small HTTP server that keeps
 * everything in memory. It stores submitted records and levels, numbers the levels it gets, answers
 * downloads from what it stores, and answers 409 when a name came before with another SMSC.
 * Start: java -cp target/classes server.GameServer [port], 8080 by default.
 *
 * POST /record  level, moves, seconds, name, country, smsc (one a line)
 * POST /level   width, text, name, country, smsc
 * GET  /leaderboard         lines of level, rank, moves, seconds, name, country (tab-separated)
 * GET  /levels?after=N      lines of number, width, text, author, country for levels after N
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class GameServer {

    private final HttpServer http;
    private final Map<String, String> smscByName = new HashMap<>();
    /** Per level number, each player's best: name to {moves, seconds, country}. */
    private final Map<Integer, Map<String, String[]>> records = new TreeMap<>();
    /** Levels in the order they came, as their download lines; a level's number is its place + 1. */
    private final List<String> levels = new ArrayList<>();

    public GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game server stand-in on port " + server.getPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        List<String> fields = new ArrayList<>();
        BufferedReader in = new BufferedReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            fields.add(line);
        }
        StringBuilder answer = new StringBuilder();
        int status = 200;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/record":
                    if (!claim(fields.get(3), fields.get(5))) {
                        status = 409;
                    } else {
                        addRecord(Integer.parseInt(fields.get(0)), Integer.parseInt(fields.get(1)),
                                Integer.parseInt(fields.get(2)), fields.get(3), fields.get(4));
                    }
                    break;
                case "/level":
                    if (!claim(fields.get(2), fields.get(4))) {
                        status = 409;
                    } else {
                        levels.add((levels.size() + 1) + "\t" + Integer.parseInt(fields.get(0)) + "\t"
                                + fields.get(1) + "\t" + fields.get(2) + "\t" + fields.get(3) + "\n");
                    }
                    break;
                case "/leaderboard":
                    for (Map.Entry<Integer, Map<String, String[]>> level : records.entrySet()) {
                        List<Map.Entry<String, String[]>> best = new ArrayList<>(level.getValue().entrySet());
                        best.sort((a, b) -> compare(a.getValue(), b.getValue()));
                        for (int rank = 0; rank < best.size() && rank < 7; rank++) {
                            String[] r = best.get(rank).getValue();
                            answer.append(level.getKey()).append('\t').append(rank).append('\t').append(r[0])
                                    .append('\t').append(r[1]).append('\t').append(best.get(rank).getKey())
                                    .append('\t').append(r[2]).append('\n');
                        }
                    }
                    break;
                case "/levels":
                    String query = exchange.getRequestURI().getQuery();
                    int after = Integer.parseInt(query.substring(query.indexOf('=') + 1));
                    for (int i = Math.max(after, 0); i < levels.size(); i++) {
                        answer.append(levels.get(i));
                    }
                    break;
                default:
                    status = 404;
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A name belongs to the SMSC it first came with. */
    private boolean claim(String name, String smsc) {
        return smscByName.computeIfAbsent(name, n -> smsc).equals(smsc);
    }

    private void addRecord(int level, int moves, int seconds, String name, String country) {
        String[] record = { String.valueOf(moves), String.valueOf(seconds), country };
        Map<String, String[]> players = records.computeIfAbsent(level, l -> new HashMap<>());
        String[] old = players.get(name);
        if (old == null || compare(record, old) < 0) {
            players.put(name, record);
        }
    }

    /** Fewer moves first, then fewer seconds. */
    private static int compare(String[] a, String[] b) {
        int c = Integer.compare(Integer.parseInt(a[0]), Integer.parseInt(b[0]));
        return c != 0 ? c : Integer.compare(Integer.parseInt(a[1]), Integer.parseInt(b[1]));
    }
}
