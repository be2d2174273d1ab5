/*
 * Stands for the library's scenes web service, the server that the data2 classes (and
 * PointOfInterest, SceneXMLReader, InformationBox, CommentView, CategoryViewComponent and
 * SceneViewInList) talk to through the R.string web_path_* settings. It serves only the requests
 * that code makes, keeps users, organisations, lists, scenes and their placements, comments and
 * ratings in memory from what clients send, and answers from that state in the formats the
 * library's parsers read, each reply on one line but the lists of models, categories, lists,
 * organisations and members, which end on a line of their own. Categories and models come from a
 * data folder it holds (catalogue.txt and models/<id>/); a model download is a zip made from its
 * folder.
 * It listens on 127.0.0.1 only. A test source, not part of the app.
 *
 * Start: java stubs/server/com/selrifen/stubs/ScenesServer.java [port [data folder]]
 * (defaults 47310 and stubs/server/data, the port the strings name).
 */
package com.selrifen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ScenesServer {

	static final String[] LEVELS = {"admin", "edit", "view", "excluded"};
	static final int EXCLUDED = 3;

	static class Fail extends Exception {
		final int status;
		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static class UserRec {
		int id;
		String name, key;
	}

	static class ListRec {
		int id;
		String name, right, owner;
	}

	static class OrgRec {
		int id;
		String name;
		Map<String, Integer> members = new LinkedHashMap<>();   // user name -> level
		Map<Integer, Integer> lists = new LinkedHashMap<>();    // list id -> level
	}

	static class SceneRec {
		int id;
		String name, model, creator, description, phone, address, website, email;
		double lat, lon;
		Integer list;
		float[] placement = {0, 0, 0, 0, 0, 0, 1, 1, 1};        // rotation, translation, scale
		Map<String, Integer> rates = new LinkedHashMap<>();
	}

	static class CommentRec {
		int id, scene;
		String user, text, date;
	}

	private final HttpServer http;
	private final File data;
	private final Map<String, String> categories = new LinkedHashMap<>();   // id -> name
	private final Map<String, String> models = new LinkedHashMap<>();       // model id -> category id
	private final Map<String, UserRec> users = new LinkedHashMap<>();
	private final Map<Integer, ListRec> lists = new LinkedHashMap<>();
	private final Map<String, OrgRec> orgs = new LinkedHashMap<>();
	private final Map<Integer, SceneRec> scenes = new LinkedHashMap<>();
	private final List<CommentRec> comments = new ArrayList<>();
	private int nextId = 1;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 47310;
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
		start(port, data);
		System.out.println("ScenesServer on http://127.0.0.1:" + port + "/ with " + data);
	}

	public static ScenesServer start(int port, File data) throws IOException {
		return new ScenesServer(port, data);
	}

	private ScenesServer(int port, File data) throws IOException {
		this.data = data;
		for (String line : Files.readAllLines(new File(data, "catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] w = line.trim().split("\\s+", 3);
			if (w.length == 3 && w[0].equals("category")) {
				categories.put(w[1], w[2]);
			} else if (w.length == 3 && w[0].equals("model")) {
				models.put(w[1], w[2]);
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		byte[] reply;
		int status = 200;
		String type = "application/xml; charset=utf-8";
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (path.endsWith(".zip") || path.endsWith(".png") || path.endsWith(".jpg") || path.startsWith("/files/")) {
				type = path.endsWith(".zip") ? "application/zip" : path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "text/plain";
				reply = file(path);
			} else {
				reply = route(method, path, body(ex)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail f) {
			status = f.status;
			reply = ("<error>" + esc(f.getMessage()) + "</error>").getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			status = 400;
			reply = ("<error>" + esc(String.valueOf(e.getMessage())) + "</error>").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	private static String body(HttpExchange ex) throws IOException {
		// The library's clients send StringEntity bodies: ISO-8859-1 unless a charset is named.
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Charset cs = StandardCharsets.ISO_8859_1;
		if (type != null && type.toLowerCase(Locale.ROOT).contains("charset=")) {
			cs = Charset.forName(type.substring(type.toLowerCase(Locale.ROOT).indexOf("charset=") + 8).trim());
		}
		try (InputStream in = ex.getRequestBody()) {
			return new String(in.readAllBytes(), cs);
		}
	}

	private String route(String method, String path, String body) throws Fail {
		// empty segments count: a user who is not logged in is sent as "//"
		String[] s = segments(path);
		String r = s.length > 0 ? s[0] : "";
		boolean put = method.equals("PUT");
		if (r.equals("categories") && s.length == 2 && s[1].equals("all")) {
			return categoryCounts(null, 0, 0, 0);
		}
		if (r.equals("modelnames") && s.length == 2) {
			return modelNames(s[1]);
		}
		// the rest are "<base>/<user>/<key>/..." requests
		int base = r.equals("categories") || r.equals("level") || (r.equals("userlists") && s.length > 1 && s[1].equals("viewable")) ? 2 : 1;
		if (s.length < base + 2) {
			throw new Fail(404, "unknown request");
		}
		String where = String.join("/", Arrays.copyOfRange(s, 0, base));
		UserRec u = auth(s[base], s[base + 1]);
		String[] a = Arrays.copyOfRange(s, base + 2, s.length);
		switch (where + (put ? " PUT" : " GET")) {
			case "createlist PUT": return createList(u, xml(body));
			case "userlists GET": return userLists(u, 1);
			case "userlists/viewable GET": return userLists(u, 2);
			case "userorganizations GET": return userOrganizations(u, list(arg(a, 0)));
			case "createorganization PUT": return createOrganization(u, xml(body));
			case "members PUT": return members(u, xml(body));
			case "addmember PUT": return addMember(u, xml(body));
			case "level/user PUT": return userLevel(u, xml(body));
			case "level/list PUT": return listLevel(u, xml(body));
			case "addscene PUT": return addScene(u, a, xml("<scene>" + body + "</scene>"));
			case "modifyscene PUT": return modifyScene(u, xml(body));
			case "scenes PUT": return scenesOf(xml("<categories>" + body + "</categories>"));
			case "comments GET": return comments(scene(arg(a, 0)), Integer.parseInt(arg(a, 1)), Integer.parseInt(arg(a, 2)));
			case "addcomment PUT": return addComment(u, scene(arg(a, 0)), body);
			case "rate GET": return rate(u, scene(arg(a, 0)), Integer.parseInt(arg(a, 1)));
			case "categories/around GET": return categoryCounts(u, Double.parseDouble(arg(a, 1)), Double.parseDouble(arg(a, 2)), Double.parseDouble(arg(a, 3)));
			default: throw new Fail(404, "unknown request");
		}
	}

	private static String[] segments(String path) {
		String[] s = path.split("/", -1);
		int end = s.length > 1 && s[s.length - 1].isEmpty() ? s.length - 1 : s.length;
		return Arrays.copyOfRange(s, 1, Math.max(1, end));
	}

	private static String arg(String[] a, int i) throws Fail {
		if (i >= a.length) {
			throw new Fail(400, "missing path segment");
		}
		return a[i];
	}

	private UserRec auth(String name, String key) throws Fail {
		UserRec u = users.get(name);
		if (name.isEmpty()) {
			throw new Fail(403, "not logged in");
		} else if (u == null) {
			// a user is known from the first request that names it, with the key it gave
			u = new UserRec();
			u.id = nextId++;
			u.name = name;
			u.key = key;
			users.put(name, u);
		} else if (!u.key.equals(key)) {
			throw new Fail(403, "wrong key");
		}
		return u;
	}

	// ---- lists and organisations

	private ListRec list(String id) throws Fail {
		ListRec l = null;
		try {
			l = lists.get(Integer.valueOf(id.trim()));
		} catch (NumberFormatException e) {
		}
		if (l == null) {
			throw new Fail(404, "unknown list");
		}
		return l;
	}

	private OrgRec org(String name) throws Fail {
		OrgRec o = orgs.get(name);
		if (o == null) {
			throw new Fail(404, "unknown organization");
		}
		return o;
	}

	private static int level(String name) throws Fail {
		int i = Arrays.asList(LEVELS).indexOf(name);
		if (i < 0) {
			throw new Fail(400, "unknown level of edit");
		}
		return i;
	}

	private void admin(UserRec u, OrgRec o) throws Fail {
		if (!Integer.valueOf(0).equals(o.members.get(u.name))) {
			throw new Fail(403, "not an admin of " + o.name);
		}
	}

	/** The user's level on a list: admin as its owner, else the weaker of member and list levels. */
	private int levelOn(UserRec u, ListRec l) {
		int best = l.owner.equals(u.name) ? 0 : EXCLUDED;
		for (OrgRec o : orgs.values()) {
			if (o.members.containsKey(u.name) && o.lists.containsKey(l.id)) {
				best = Math.min(best, Math.max(o.members.get(u.name), o.lists.get(l.id)));
			}
		}
		return best;
	}

	private String createList(UserRec u, Document d) throws Fail {
		String name = text(d, "name"), right = text(d, "levelofright");
		if (name.isEmpty()) {
			throw new Fail(400, "a list needs a name");
		}
		if (!right.equals("public") && !right.equals("protected")) {
			throw new Fail(400, "levelofright is public or protected");
		}
		ListRec l = new ListRec();
		l.id = nextId++;
		l.name = name;
		l.right = right;
		l.owner = u.name;
		lists.put(l.id, l);
		return listXml(l, 0);
	}

	private static String listXml(ListRec l, int level) {
		return "<list name=\"" + esc(l.name) + "\" id=\"" + l.id + "\" levelofedit=\"" + LEVELS[level] + "\" levelofright=\"" + l.right + "\"/>";
	}

	/** The user's own lists, then per organisation the lists it gives the user up to maxLevel. */
	private String userLists(UserRec u, int maxLevel) {
		StringBuilder b = new StringBuilder("<categorylists><mylists>");
		for (ListRec l : lists.values()) {
			if (l.owner.equals(u.name)) {
				b.append(listXml(l, 0));
			}
		}
		b.append("</mylists><organizations>");
		for (OrgRec o : orgs.values()) {
			Integer member = o.members.get(u.name);
			if (member == null || member == EXCLUDED) {
				continue;
			}
			b.append("<organization name=\"").append(esc(o.name)).append("\" id=\"").append(o.id).append("\">");
			for (Map.Entry<Integer, Integer> e : o.lists.entrySet()) {
				int level = Math.max(member, e.getValue());
				if (level <= maxLevel) {
					b.append(listXml(lists.get(e.getKey()), level));
				}
			}
			b.append("</organization>");
		}
		return b.append("\n</organizations></categorylists>").toString();
	}

	private String userOrganizations(UserRec u, ListRec l) {
		StringBuilder b = new StringBuilder("<organizations>");
		for (OrgRec o : orgs.values()) {
			if (o.members.containsKey(u.name)) {
				b.append(orgXml(o, o.members.get(u.name), o.lists.getOrDefault(l.id, EXCLUDED)));
			}
		}
		return b.append("\n</organizations>").toString();
	}

	private static String orgXml(OrgRec o, int userLevel, int listLevel) {
		return "<organization name=\"" + esc(o.name) + "\" id=\"" + o.id + "\" levelofedituseronorganization=\"" + LEVELS[userLevel]
				+ "\" levelofeditlistonorganization=\"" + LEVELS[listLevel] + "\"/>";
	}

	private String createOrganization(UserRec u, Document d) throws Fail {
		String name = text(d, "name");
		if (name.isEmpty()) {
			throw new Fail(400, "an organization needs a name");
		}
		if (orgs.containsKey(name)) {
			throw new Fail(409, "organization exists");
		}
		OrgRec o = new OrgRec();
		o.id = nextId++;
		o.name = name;
		o.members.put(u.name, 0);
		orgs.put(name, o);
		return orgXml(o, 0, EXCLUDED);
	}

	private String userXml(String name, int level) {
		return "<user id=\"" + users.get(name).id + "\" name=\"" + esc(name) + "\" levelofedit=\"" + LEVELS[level] + "\"/>";
	}

	private String members(UserRec u, Document d) throws Fail {
		OrgRec o = org(text(d, "name"));
		if (!o.members.containsKey(u.name)) {
			throw new Fail(403, "not a member of " + o.name);
		}
		StringBuilder b = new StringBuilder("<organization name=\"" + esc(o.name) + "\" id=\"" + o.id + "\">");
		for (Map.Entry<String, Integer> m : o.members.entrySet()) {
			b.append(userXml(m.getKey(), m.getValue()));
		}
		return b.append("\n</organization>").toString();
	}

	private String addMember(UserRec u, Document d) throws Fail {
		OrgRec o = org(text(d, "organization_name"));
		admin(u, o);
		String name = text(d, "userNameToAdd");
		if (!users.containsKey(name)) {
			throw new Fail(404, "unknown user");
		}
		o.members.put(name, level(text(d, "levelOfEdit")));
		return userXml(name, o.members.get(name));
	}

	private String userLevel(UserRec u, Document d) throws Fail {
		OrgRec o = org(text(d, "organizationName"));
		admin(u, o);
		String id = text(d, "userID");
		for (String name : o.members.keySet()) {
			if (String.valueOf(users.get(name).id).equals(id)) {
				o.members.put(name, level(text(d, "levelOfEdit")));
				return userXml(name, o.members.get(name));
			}
		}
		throw new Fail(404, "unknown member");
	}

	private String listLevel(UserRec u, Document d) throws Fail {
		ListRec l = list(text(d, "listId"));
		OrgRec o = org(text(d, "organizationName"));
		if (!l.owner.equals(u.name)) {
			throw new Fail(403, "not the owner of the list");
		}
		int level = level(text(d, "levelOfEdit"));
		if (level == EXCLUDED) {
			o.lists.remove(l.id);
		} else {
			o.lists.put(l.id, level);
		}
		return orgXml(o, o.members.getOrDefault(u.name, EXCLUDED), level);
	}

	// ---- scenes, comments, ratings

	private SceneRec scene(String id) throws Fail {
		SceneRec s = null;
		try {
			s = scenes.get(Integer.valueOf(id.trim()));
		} catch (NumberFormatException e) {
		}
		if (s == null) {
			throw new Fail(404, "unknown scene");
		}
		return s;
	}

	private static String given(String value) {
		// the library sends unset values as the text "null"
		return value.equals("null") ? "" : value;
	}

	private String addScene(UserRec u, String[] a, Document d) throws Fail {
		SceneRec s = new SceneRec();
		s.lon = Double.parseDouble(arg(a, 0));
		s.lat = Double.parseDouble(arg(a, 1));
		s.model = text(d, "modelName");
		if (!models.containsKey(s.model)) {
			throw new Fail(404, "unknown model");
		}
		String list = given(text(d, "modelListID"));
		if (!list.isEmpty()) {
			ListRec l = list(list);
			if (levelOn(u, l) > 1) {
				throw new Fail(403, "no right to edit the list");
			}
			s.list = l.id;
		}
		s.id = nextId++;
		s.name = text(d, "sceneName");
		s.creator = u.name;
		s.description = given(text(d, "modelDescription"));
		s.phone = given(text(d, "modelPhone"));
		s.address = given(text(d, "modelAdress"));
		s.website = given(text(d, "modelWebsite"));
		s.email = given(text(d, "modelEmail"));
		scenes.put(s.id, s);
		return "<id_scene>" + s.id + "</id_scene>";
	}

	private String modifyScene(UserRec u, Document d) throws Fail {
		SceneRec s = scene(text(d, "idscene"));
		if (!s.creator.equals(u.name) && (s.list == null || levelOn(u, lists.get(s.list)) > 1)) {
			throw new Fail(403, "no right to edit the scene");
		}
		String[] tags = {"rotationX", "rotationY", "rotationZ", "translationX", "translationY", "translationZ", "scaleX", "scaleY", "scaleZ"};
		float[] p = new float[9];
		for (int i = 0; i < 9; i++) {
			p[i] = Float.parseFloat(text(d, tags[i]));
		}
		s.placement = p;
		return "<id_scene>" + s.id + "</id_scene>";
	}

	private static String average(SceneRec s) {
		return s.rates.isEmpty() ? "-1" : String.valueOf((float) s.rates.values().stream().mapToInt(Integer::intValue).average().getAsDouble());
	}

	/** Scenes whose model is in one of the categories sent, in the library's scene XML. */
	private String scenesOf(Document d) {
		Set<String> wanted = new HashSet<>();
		NodeList n = d.getElementsByTagName("category");
		for (int i = 0; i < n.getLength(); i++) {
			wanted.add(n.item(i).getTextContent().trim());
		}
		StringBuilder b = new StringBuilder("<scenes>");
		for (SceneRec s : scenes.values()) {
			String category = models.get(s.model);
			if (!wanted.contains(category)) {
				continue;
			}
			float[] p = s.placement;
			b.append("<scene><id>").append(s.id).append("</id><name>").append(esc(s.name)).append("</name><category>").append(esc(categories.get(category)))
					.append("</category><description>").append(esc(s.description)).append("</description><phone>").append(esc(s.phone))
					.append("</phone><adress>").append(esc(s.address)).append("</adress><website>").append(esc(s.website))
					.append("</website><creator>").append(esc(s.creator)).append("</creator><rate_average_scene>").append(average(s))
					.append("</rate_average_scene><models><number>1</number><model><id_model>").append(esc(s.model)).append("</id_model><name_model>")
					.append(esc(s.model)).append("</name_model><type>0</type><latitude>").append(s.lat).append("</latitude><longitude>").append(s.lon)
					.append("</longitude><altitude>0</altitude><transformation>")
					.append(xyz("translation", p[3], p[4], p[5])).append(xyz("rotation", p[0], p[1], p[2])).append(xyz("scale", p[6], p[7], p[8]))
					.append("</transformation></model></models></scene>");
		}
		return b.append("</scenes>").toString();
	}

	private static String xyz(String tag, float x, float y, float z) {
		return "<" + tag + "><X>" + x + "</X><Y>" + y + "</Y><Z>" + z + "</Z></" + tag + ">";
	}

	/** A page of the scene's comments, newest first; pages count from 1. */
	private String comments(SceneRec s, int page, int perPage) throws Fail {
		if (page < 1 || perPage < 1) {
			throw new Fail(400, "pages and page sizes count from 1");
		}
		List<CommentRec> all = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (comments.get(i).scene == s.id) {
				all.add(comments.get(i));
			}
		}
		StringBuilder b = new StringBuilder("<comments>");
		for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
			CommentRec c = all.get(i);
			boolean picture = new File(data, "pictures/" + c.id + ".jpg").isFile();
			Integer rate = s.rates.get(c.user);
			b.append("<comment><id_comments>").append(c.id).append("</id_comments><name_user>").append(esc(c.user))
					.append("</name_user><id_user>").append(users.get(c.user).id).append("</id_user><comment_content>").append(esc(c.text))
					.append("</comment_content><date_commented>").append(c.date).append("</date_commented><name_type_comment>")
					.append(picture ? "picture" : "null").append("</name_type_comment><id_content>").append(picture ? String.valueOf(c.id) : "null")
					.append("</id_content><value_rate>").append(rate == null ? "null" : String.valueOf(rate)).append("</value_rate></comment>");
		}
		return b.append("</comments>").toString();
	}

	private String addComment(UserRec u, SceneRec s, String text) throws Fail {
		if (text.trim().isEmpty()) {
			throw new Fail(400, "empty comment");
		}
		CommentRec c = new CommentRec();
		c.id = nextId++;
		c.scene = s.id;
		c.user = u.name;
		c.text = text;
		c.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
		comments.add(c);
		return "<id_comment>" + c.id + "</id_comment>";
	}

	private String rate(UserRec u, SceneRec s, int rating) throws Fail {
		if (rating < 1 || rating > 5) {
			throw new Fail(400, "a rating is 1 to 5");
		}
		s.rates.put(u.name, rating);
		return "<rate_average>" + average(s) + "</rate_average>";
	}

	// ---- categories and models

	/** Scene counts per category; with a user, only the scenes within km of the point, and only categories that have one. */
	private String categoryCounts(UserRec u, double lat, double lon, double km) {
		Map<String, Integer> count = new LinkedHashMap<>();
		for (String id : categories.keySet()) {
			count.put(id, 0);
		}
		for (SceneRec s : scenes.values()) {
			if (u == null || distanceKm(lat, lon, s.lat, s.lon) <= km) {
				count.merge(models.get(s.model), 1, Integer::sum);
			}
		}
		StringBuilder b = new StringBuilder("<categories>");
		for (Map.Entry<String, Integer> e : count.entrySet()) {
			if (u == null || e.getValue() > 0) {
				b.append("<category><id_type>").append(esc(e.getKey())).append("</id_type><name_type>").append(esc(categories.get(e.getKey())))
						.append("</name_type><number>").append(e.getValue()).append("</number></category>");
			}
		}
		return b.append("\n</categories>").toString();
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	/** "---a---b---": the models of the categories named, by id or by name. */
	private String modelNames(String request) {
		Set<String> wanted = new HashSet<>(Arrays.asList(request.split("---")));
		StringBuilder b = new StringBuilder("<models>");
		for (Map.Entry<String, String> m : models.entrySet()) {
			if (wanted.contains(m.getValue()) || wanted.contains(categories.get(m.getValue()))) {
				b.append("<model><name_model>").append(esc(m.getKey())).append("</name_model></model>");
			}
		}
		return b.append("\n</models>").toString();
	}

	/** Files: models/<id>.zip, files/obj/<id>.obj, files/mtl/<id>.mtl, pictures/<id>.jpg, categories/pictures/<name>.png. */
	private byte[] file(String path) throws Fail, IOException {
		String[] s = segments(path);
		String last = s[s.length - 1];
		String stem = last.substring(0, last.lastIndexOf('.'));
		String where = String.join("/", Arrays.copyOfRange(s, 0, s.length - 1));
		File f = null;
		if (where.equals("models") && last.endsWith(".zip") && models.containsKey(stem)) {
			return zip(stem);
		} else if (where.equals("files/obj") && last.endsWith(".obj") && models.containsKey(stem)) {
			f = new File(data, "models/" + stem + "/model.obj");
		} else if (where.equals("files/mtl") && last.endsWith(".mtl") && models.containsKey(stem)) {
			f = new File(data, "models/" + stem + "/model.mtl");
		} else if (where.equals("pictures") && last.endsWith(".jpg") && stem.matches("\\d+")) {
			f = new File(data, "pictures/" + last);
		} else if (where.equals("categories/pictures") && last.endsWith(".png") && categories.containsValue(stem)) {
			return icon(stem);
		}
		if (f == null || !f.isFile()) {
			throw new Fail(404, "no such file");
		}
		return Files.readAllBytes(f.toPath());
	}

	/** The model's folder zipped, its entries under "<id>/". */
	private byte[] zip(String id) throws Fail, IOException {
		File dir = new File(data, "models/" + id);
		if (!dir.isDirectory()) {
			throw new Fail(404, "no such model folder");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bytes)) {
			addToZip(z, dir, id + "/");
		}
		return bytes.toByteArray();
	}

	private static void addToZip(ZipOutputStream z, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				addToZip(z, f, prefix + f.getName() + "/");
			} else {
				z.putNextEntry(new ZipEntry(prefix + f.getName()));
				z.write(Files.readAllBytes(f.toPath()));
				z.closeEntry();
			}
		}
	}

	/** A category's map icon: a plain square in a colour of its own. */
	private static byte[] icon(String name) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Color colour = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.8f, 0.8f);
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 32; x++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	// ---- XML

	private static Document xml(String body) throws Fail {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
		} catch (Exception e) {
			throw new Fail(400, "not XML: " + e.getMessage());
		}
	}

	private static String text(Document d, String tag) throws Fail {
		NodeList n = d.getElementsByTagName(tag);
		if (n.getLength() == 0) {
			throw new Fail(400, "missing " + tag);
		}
		return n.item(0).getTextContent().trim();
	}

	/** Escapes text and attribute values; line breaks too, so that a reply stays on one line. */
	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\r", "&#13;").replace("\n", "&#10;");
	}
}
