/*
 * For each pair of features whose geometries overlap in a single Polygon, emits a new feature
 * whose geometry is that overlap. Its record is the first feature's attributes followed by the
 * second's, with clashing names renamed by nextSuffixedName. Each unordered pair is handled once,
 * tracked through string keys in checked. Pairs that only touch, or that overlap in several
 * separate pieces, produce nothing.
 */
package hms.split;

import hms.data.io.AttributeValue;
import hms.data.io.AttributedFeature;
import hms.data.io.DoubleAttribute;
import hms.data.io.IntAttribute;
import hms.data.io.LongAttribute;
import hms.data.io.StringAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;

/**
 * Class merges by intersecting one geometry with the rest in a list and then attributes are joined with intersection of intersect
 * of two geometries.
 */

public class PolygonMerger {

    /**
     * Features are held as given, not copied; merge edits their attribute lists in place by
     * removing "fid".
     */
    private final List<AttributedFeature> features;

    private PolygonMerger(List<AttributedFeature> features){
        this.features = features;
    }

    public static PolygonMerger of(List<AttributedFeature> features){
        return new PolygonMerger(features);
    }

    public List<AttributedFeature> merge(){

        // Kept in feature order so index i here matches features.get(i).
        List<Geometry> mergeables = features.stream().map(AttributedFeature::getGeometry).collect(Collectors.toList());
        // Holds keys such as "0to2"; both directions are added after a merge, so the pair is not
        // emitted again as "2to0".
        List<String> checked = new ArrayList<>();
        List<AttributedFeature> outList = new ArrayList<>();
        for (int i = 0 ; i < mergeables.size(); i++){

            Geometry a = mergeables.get(i);

            for (int j = 0; j < mergeables.size(); j++){

                Geometry b = mergeables.get(j);
                // The i != j test excludes a geometry meeting itself, which always intersects.
                if(a.intersects(b) && i != j){
                    Geometry intersection = a.intersection(b);
                    String checkString = i+"to"+j;

                    // A MultiPolygon, line or point intersection is skipped.
                    if(intersection instanceof Polygon && !checked.contains(checkString)){

                        List<AttributeValue> aRecord = features.get(i).getAttributes();
                        List<AttributeValue> bRecord = features.get(j).getAttributes();
                        List<String> aNames = aRecord.stream().map(AttributeValue::getName).collect(Collectors.toList());
                        List<String> bNames = bRecord.stream().map(AttributeValue::getName).collect(Collectors.toList());

                        // Only the first "fid" is removed, and its name is dropped from aNames too
                        // so names and values stay aligned. Because the feature's own list is
                        // edited, a later pair involving the same feature finds no "fid".
                        if(aNames.contains("fid")){
                            int index = aNames.indexOf("fid");
                            aNames.remove("fid");
                            aRecord.remove(index);
                        }

                        if(bNames.contains("fid")){
                            int index = bNames.indexOf("fid");
                            bNames.remove("fid");
                            bRecord.remove(index);
                        }

                        List<AttributeValue> outRecord = new ArrayList<>(aRecord);
                        // Copied so the renamed values appended below do not land in the second
                        // feature's own list.
                        bRecord = new ArrayList<>(bRecord);
                        // Indexes into bRecord of names that also occur, exactly, in the first
                        // record.
                        int[] changeIndexes = IntStream.range(0, bNames.size()).filter(x -> aNames.contains(bNames.get(x))).toArray();

                        if(changeIndexes.length > 0){
                            for(int k = 0; k < changeIndexes.length; k++){
                                AttributeValue attributeValue = bRecord.get(changeIndexes[k]);
                                Object value = attributeValue.getValue();
                                // For example, "zone" becomes "zone_2". The copy is appended at
                                // the end, so earlier indexes still hold; types other than the
                                // four below are removed without a copy.
                                String name = nextSuffixedName(attributeValue.getName());

                                if(attributeValue.getKey().getType().equals(String.class)){
                                    bRecord.add(StringAttribute.of(name, (String)value));
                                }
                                else if (attributeValue.getKey().getType().equals(Double.class)){
                                    bRecord.add(DoubleAttribute.of(name, (Double)value));
                                }
                                else if (attributeValue.getKey().getType().equals(Integer.class)){
                                    bRecord.add(IntAttribute.of(name, (Integer) value));
                                }
                                else if (attributeValue.getKey().getType().equals(Long.class)){
                                    bRecord.add(LongAttribute.of(name, (Long) value));
                                }
                            }
                            // remove from the end so the remaining indexes stay valid
                            for(int k = changeIndexes.length - 1; k >= 0; k--){
                                // remove(int) removes by position.
                                bRecord.remove(changeIndexes[k]);
                            }
                        }
                        outRecord.addAll(bRecord);
                        outList.add(AttributedFeature.builder().setGeometry(intersection).setAttributes(outRecord).build());

                        checked.add(checkString);
                        checked.add(j + "to" + i);
                    }
                }
            }
        }
        return outList;
    }

    /**
     * Same rule as in the joiner: "zone_2" becomes "zone_3", and a name with no numeric suffix
     * gets "_2".
     */
    private String nextSuffixedName(String name){
        String outString;
        Pattern pattern = Pattern.compile("(.*?)(_)(\\d+)$");
        Matcher matcher = pattern.matcher(name);
        if (matcher.matches()){
            outString = matcher.group(1) + matcher.group(2) + (Integer.parseInt(matcher.group(3)) +1);
        }
        else {
            outString = name + "_2";
        }
        return outString;
    }

}
