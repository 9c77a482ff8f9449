/*
 * Writes Records in the key: value layout: a header line, each attribute indented five spaces,
 * then an End line, with a blank line between records. The file is written as UTF-8 and created or
 * truncated, and a write failure is only logged.
 */
package hms.model.io;

import hms.util.ParsedLine;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public final class TextFileWriter {

	private static final Logger logger = Logger.getLogger(TextFileWriter.class.getName());
	
	/**
	 * Formats as End: with a trailing space; TextFileReader splits at the colon and trims, so this
	 * reads back as key End.
	 */
	private static final ParsedLine END_MARKER = ParsedLine.create("End", "");
	
	private TextFileWriter() {/*Uninstantiable*/}
	
	public static void write(List<Record> records, String path) {
		
		try {
			Path p = Path.of(path);
			Files.writeString(p, toText(records), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
		} catch(IOException e) {
			logger.warning("Failed to write to HMS Text File: " + path);
		}
	}
	
	private static String toText(List<Record> records) {
		
		List<String> built = new ArrayList<>();
		
		records.forEach(r -> {
			
			List<String> formatted = formatRecord(r);
			
			built.add(String.join("\n", formatted));
		});
		
		// Joining leaves no newline after the last End line.
		return String.join("\n\n", built);
	}
	
	private static List<String> formatRecord(Record record) {
		
		List<String> built = new ArrayList<>();
		
		ParsedLine header = record.getHeader();
		List<ParsedLine> attributes = record.getAttributes();
		
		built.add(formatField(header));
		
		for(ParsedLine attr : attributes) {
			built.add("     " + formatField(attr));
		}
		
		built.add(formatField(END_MARKER));
		
		return built;
	}
	
	private static String formatField(ParsedLine field) {
		return field.getKey() + ": " + field.getValue();
	}
}
