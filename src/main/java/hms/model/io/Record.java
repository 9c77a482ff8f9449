package hms.model.io;

import hms.util.ParsedLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One record of a project text file: a header line ("Gage: name") and the attribute lines under
 * it, up to its "End:" line (which is not held).
 */
public final class Record {

	private final ParsedLine header;
	private final List<ParsedLine> attributes;

	private Record(List<ParsedLine> lines) {
		if (lines == null || lines.isEmpty()) {
			this.header = ParsedLine.create("", "");
			this.attributes = Collections.emptyList();
		} else {
			this.header = lines.get(0);
			this.attributes = List.copyOf(lines.subList(1, lines.size()));
		}
	}

	/** A record from its lines, the first one being the header. */
	public static Record fromLines(List<ParsedLine> lines) {
		return new Record(lines);
	}

	public static Record fromFields(List<ParsedLine> lines) {
		return fromLines(lines);
	}

	public static Record of(List<ParsedLine> lines) {
		return fromLines(lines);
	}

	public ParsedLine getHeader() {
		return header;
	}

	/** The key of the header line, such as "Gage" or "Grid Manager". */
	public String getName() {
		return header.getKey();
	}

	public List<ParsedLine> getAttributes() {
		return attributes;
	}

	/**
	 * The value of the first line (the header included) whose key is one of the keys, trying
	 * the keys in order; null when no line has any of them.
	 */
	public String getValue(String... keys) {
		for (String key : keys) {
			if (header.getKey().equals(key)) {
				return header.getValue();
			}
			for (ParsedLine line : attributes) {
				if (line.getKey().equals(key)) {
					return line.getValue();
				}
			}
		}
		return null;
	}

	/** The values of every line with the key, in file order. */
	public List<String> getValues(String key) {
		List<String> values = new ArrayList<>();
		if (header.getKey().equals(key)) {
			values.add(header.getValue());
		}
		for (ParsedLine line : attributes) {
			if (line.getKey().equals(key)) {
				values.add(line.getValue());
			}
		}
		return values;
	}
}
