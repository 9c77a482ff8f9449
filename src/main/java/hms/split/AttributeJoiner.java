/*
 * Joins attribute records from two lists on matching key values. For each primary item it reads
 * the value of the first attribute whose name equals joinField, ignoring case. It then looks for
 * the first secondary table whose secondaryJoinField value equals that key. On a match it emits a
 * new record: the primary attributes, followed by the secondary attributes without the secondary
 * join attribute. Secondary names that clash with primary names are renamed through nextName.
 * Output follows primary order, and primary items with no matching table are left out.
 */
package hms.split;

import hms.data.io.Attributable;
import hms.data.io.AttributeTable;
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

public class AttributeJoiner {

    /**
     * Read-only input; may hold AttributedFeature items, whose geometry is carried into the
     * output.
     */
    private final List<? extends Attributable> primary;
    private final String joinField;
    private final List<AttributeTable> secondary;
    private final String secondaryJoinField;


    AttributeJoiner(AttributeJoinerBuilder builder){
        this.primary = builder.primary;
        this.joinField = builder.joinField;
        this.secondary = builder.secondary;
        this.secondaryJoinField = builder.secondaryJoinField;
    }

    public static AttributeJoinerBuilder builder(){
        return new AttributeJoinerBuilder();
    }

    public List<Attributable> join() {
        List<Attributable> outList = new ArrayList<>();

        for (Attributable attributable : primary){
            List<AttributeValue> pRecord = attributable.getAttributes();
            // Stays null when no attribute carries the join name; equals(null) is false by
            // contract, so such an item finds no match.
            Object pKey = null;
            for (AttributeValue value : pRecord){
                if(value.getName().equalsIgnoreCase(joinField)) {
                    pKey = value.getValue();
                    break;
                }
            }

            // Only the first table with an equal key is used; the break at the end of the match
            // stops the scan, so later tables with the same key are ignored.
            for (AttributeTable table : secondary){
                AttributeValue sAttribute = table.getAttribute(secondaryJoinField);
                if(sAttribute.getValue().equals(pKey)){
                    List<AttributeValue> sRecord = table.getAttributes();
                    List<AttributeValue> bCopy = new ArrayList<>(sRecord);
                    // Drops the secondary key so it does not appear twice; remove(Object) removes
                    // the first equal element.
                    bCopy.remove(sAttribute); //right record
                    List<AttributeValue> out = new ArrayList<>(pRecord); //left record

                    // Clash detection compares names exactly, unlike the case-insensitive lookup
                    // of joinField.
                    List<String> outNames = pRecord.stream().map(AttributeValue::getName).collect(Collectors.toList());
                    List<String> bNames = bCopy.stream().map(AttributeValue::getName).collect(Collectors.toList());
                    // Indexes into bCopy of clashing names; e.g. primary "area","id" and bCopy
                    // "area","depth" gives [0].
                    int[] changeIndexes = IntStream.range(0, bNames.size()).filter(x -> outNames.contains(bNames.get(x))).toArray();

                    if(changeIndexes.length > 0){
                        for(int k = 0; k < changeIndexes.length; k++){
                            AttributeValue attributeValue = bCopy.get(changeIndexes[k]);
                            Object value = attributeValue.getValue();
                            // Renamed copies are appended after the end, so the stored indexes
                            // still point at the originals. Attributes of types other than the
                            // four below are removed without a copy.
                            String name = nextName(attributeValue.getName());

                            if(attributeValue.getKey().getType().equals(String.class)){
                                bCopy.add(StringAttribute.of(name, (String)value));
                            }
                            else if (attributeValue.getKey().getType().equals(Double.class)){
                                bCopy.add(DoubleAttribute.of(name, (Double)value));
                            }
                            else if (attributeValue.getKey().getType().equals(Integer.class)){
                                bCopy.add(IntAttribute.of(name, (Integer) value));
                            }
                            else if (attributeValue.getKey().getType().equals(Long.class)){
                                bCopy.add(LongAttribute.of(name, (Long) value));
                            }
                        }
                        // remove from the end so the remaining indexes stay valid
                        for(int k = changeIndexes.length - 1; k >= 0; k--){
                            // remove(int) removes by position, not by value.
                            bCopy.remove(changeIndexes[k]);
                        }
                    }
                    out.addAll(bCopy);
                    // Features keep the primary geometry; any other Attributable becomes a plain
                    // AttributeTable.
                    if(attributable instanceof AttributedFeature){
                        AttributedFeature attributedFeature = (AttributedFeature) attributable;
                        outList.add(AttributedFeature.builder().setAttributes(out).setGeometry(attributedFeature.getGeometry()).build());
                    }
                    else {
                        outList.add(AttributeTable.builder().setAttributes(out).build());
                    }
                    break;
                }
            }
        }
        return outList;
    }

    /**
     * Increments a trailing underscore-number suffix or adds "_2": "area" gives "area_2",
     * "depth_9" gives "depth_10", and "a_1_2" gives "a_1_3" because the lazy prefix leaves only
     * the last suffix to the digit group. A digit run too large for int makes parseInt throw
     * NumberFormatException.
     */
    private String nextName(String name){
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
