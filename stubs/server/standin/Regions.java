package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The provinces and cities the upgrade form offers (/api/get-province, /api/get-city), read from
 * regions.tsv next to this file: columns provinceId, provinceName, cityId, cityName, one city a
 * line, provinces in order of first appearance. Immutable once read.
 */
public final class Regions {

    /** The data file, read with Regions.class.getResourceAsStream. */
    public static final String REGIONS_FILE = "regions.tsv";

    /** One province or city: the {id, name} pair the screen reads. */
    public static final class Place {
        public final String id;
        public final String name;

        Place(String id, String name) {
            this.id = id;
            this.name = name;
        }

        Json toJson() {
            return Json.object().put("id", id).put("name", name);
        }

        @Override
        public String toString() {
            return id + " " + name;
        }
    }

    private static Regions standard;

    private final Map<String, Place> provinces = new LinkedHashMap<String, Place>();
    private final Map<String, List<Place>> citiesByProvince = new LinkedHashMap<String, List<Place>>();
    private final Map<String, String> provinceOfCity = new LinkedHashMap<String, String>();

    private Regions() {
    }

    /** The regions from regions.tsv (read once). */
    public static synchronized Regions standard() {
        if (standard == null) {
            InputStream in = Regions.class.getResourceAsStream(REGIONS_FILE);
            if (in == null) {
                throw new IllegalStateException("standin/" + REGIONS_FILE + " is not on the class path");
            }
            try {
                try {
                    standard = fromTsv(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return standard;
    }

    /** Reads a regions file: a header line naming the four columns, then one city a line. */
    public static Regions fromTsv(InputStream in) throws IOException {
        Regions regions = new Regions();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        int lineNo = 0;
        int[] col = null;
        while ((line = reader.readLine()) != null) {
            lineNo++;
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (col == null) {
                List<String> header = new ArrayList<String>();
                for (String c : cells) header.add(c.trim());
                String[] names = {"provinceId", "provinceName", "cityId", "cityName"};
                col = new int[names.length];
                for (int i = 0; i < names.length; i++) {
                    col[i] = header.indexOf(names[i]);
                    if (col[i] < 0) {
                        throw new IOException("regions file: header has no column '" + names[i] + "'");
                    }
                }
                continue;
            }
            for (int c : col) {
                if (c >= cells.length || cells[c].trim().isEmpty()) {
                    throw new IOException("regions file line " + lineNo + ": a cell is missing or empty");
                }
            }
            regions.add(cells[col[0]].trim(), cells[col[1]].trim(), cells[col[2]].trim(), cells[col[3]].trim(),
                    lineNo);
        }
        return regions;
    }

    private void add(String provinceId, String provinceName, String cityId, String cityName, int lineNo)
            throws IOException {
        Place province = provinces.get(provinceId);
        if (province == null) {
            provinces.put(provinceId, new Place(provinceId, provinceName));
            citiesByProvince.put(provinceId, new ArrayList<Place>());
        } else if (!province.name.equals(provinceName)) {
            throw new IOException("regions file line " + lineNo + ": province " + provinceId
                    + " is named both '" + province.name + "' and '" + provinceName + "'");
        }
        if (provinceOfCity.containsKey(cityId)) {
            throw new IOException("regions file line " + lineNo + ": city " + cityId + " appears twice");
        }
        provinceOfCity.put(cityId, provinceId);
        citiesByProvince.get(provinceId).add(new Place(cityId, cityName));
    }

    /** All provinces, in file order. */
    public List<Place> provinces() {
        return Collections.unmodifiableList(new ArrayList<Place>(provinces.values()));
    }

    /** The province with this id, or null. */
    public Place province(String provinceId) {
        return provinces.get(provinceId == null ? "" : provinceId.trim());
    }

    /** The province's cities in file order; empty for an unknown province. */
    public List<Place> cities(String provinceId) {
        List<Place> cities = citiesByProvince.get(provinceId == null ? "" : provinceId.trim());
        return cities == null ? Collections.<Place>emptyList() : Collections.unmodifiableList(cities);
    }

    /** The city with this id (in any province), or null. */
    public Place city(String cityId) {
        String provinceId = provinceOfCity.get(cityId == null ? "" : cityId.trim());
        if (provinceId == null) return null;
        for (Place city : citiesByProvince.get(provinceId)) {
            if (city.id.equals(cityId.trim())) return city;
        }
        return null;
    }

    /** The id of the province the city belongs to, or null for an unknown city. */
    public String provinceOf(String cityId) {
        return provinceOfCity.get(cityId == null ? "" : cityId.trim());
    }

    /** The places as the JSON array the screens read: [{id, name}, ...]. */
    static List<Json> toJson(List<Place> places) {
        List<Json> out = new ArrayList<Json>();
        for (Place p : places) out.add(p.toJson());
        return out;
    }
}
