/*
 * Reads a text file of key: value lines into Records. The file's charset is detected from its
 * bytes, blank lines and lines without a colon are dropped, and the remaining lines are split into
 * records at each End line. A path that is not a regular file, or a read failure, yields an empty
 * list.
 */
package hms.model.io;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import hms.util.ParsedLine;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.Stream;

public final class TextFileReader {

	private static final Logger logger = Logger.getLogger(TextFileReader.class.getName());

	private TextFileReader(){/*Should not be instantiated*/}
	
	public static List<Record> readRecords(String path) {

		List<Record> records;

		Path pathPath = Path.of(path);
		
		if(Files.isRegularFile(pathPath) && !Files.notExists(pathPath)) {
			
			// The file is read twice, once as bytes for detection and once as lines.
			Charset charset = detectCharset(pathPath);
			
			// Files.lines reports read and decoding errors from inside the stream as
			// UncheckedIOException, hence the second catch type.
			try(Stream<String> stream = Files.lines(pathPath, charset)) {
				
				records = groupRecords(stream.map(TextFileReader::parseLine)
												.filter(Objects::nonNull)
												.toList());
			} catch(IOException | UncheckedIOException e) {
				records = Collections.emptyList();
				logger.warning(() -> "Error reading HMS Text File: " + path);
			}
		} else records = Collections.emptyList();
		
		return records;
	}
	
	private static Charset detectCharset(Path path) {
		
		byte[] bytes = null;
		
		try {
			bytes = Files.readAllBytes(path);
		} catch(IOException e) {
			bytes = new byte[0];
			logger.warning(() -> "Error reading bytes of HMS Text File: " + path);
		}
		
		CharsetDetector charsetDetector = new CharsetDetector();
		charsetDetector.setText(bytes);
		
		CharsetMatch detect = charsetDetector.detect();
		
		// With no match, the platform default charset is used.
		if(detect == null) return Charset.defaultCharset();
		else return Charset.forName(detect.getName());
	}
	
	// Each record runs up to (but not including) its "End" line
	private static List<Record> groupRecords(List<ParsedLine> lines) {
		
		List<Record> records = new ArrayList<>();
		
		int startIndex = 0;
		for(int i = 0; i < lines.size(); i++) {
			
			// The key comparison is exact and case-sensitive. For the lines A: 1, B: 2, End:, C:
			// 3, one record [A, B] is built, and C, with no End after it, belongs to no record.
			if(lines.get(i).getKey().equals("End")) {
				records.add(Record.fromLines(lines.subList(startIndex, i)));
				startIndex = i + 1;
			}
		}
		
		return records;
	}
	
	private static ParsedLine parseLine(String string) {
		
		if(string == null || string.isBlank()) return null;
		
		// Splitting at the first colon lets values contain colons: Time: 12:00 gives key Time and
		// value 12:00.
		int index = string.indexOf(":");
		if(index == -1) {
			logger.info("Unsupported Line Format");
			return null;
		}
		
		String key = string.substring(0, index).trim();
		
		String value = string.substring(index + 1).trim();
		
		return ParsedLine.create(key, value);
	}
}
