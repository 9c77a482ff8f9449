package hms.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Used for converting a card file from free-format
 * to fixed format; includes the splitting of fields at
 * significant spaces and commas and the inclusion of line
 * numbers and repeated card identifiers
 */
class CardFileConverter {

	/**
	 * This converter reads and writes only the files given to convert; this field is not used in
	 * the code shown here.
	 */
	final BasinCardApplier model;
	
	CardFileConverter(BasinCardApplier model) {
		this.model = model;
	}
	
	/**
	 * Converts the input file in free-format to a fixed
	 * format and places it in an output file
	 * @param input path of the free-format file
	 * @param output path of the fixed-format file to write
	 * @return 0 if successful; -1 if failed
	 */
	int convert(String input, String output) {
		int rtrn = 0;
		boolean eof = false;
		int n = 0;
		// Every conversion starts in fixed format, and stays there until a "*FREE" line is read.
		this.fixedFormat = true;
		String line;
		String nextID;
		
		// Create containers for the input and output file
		BufferedReader br = null;
		BufferedWriter bw = null;
		
		List<String> data = new ArrayList<String>();
		List<String> lines = new ArrayList<String>();
		
		try {
			// Open the input and output file
			FileReader fr = new FileReader(input);
			br = new BufferedReader(fr);
			FileWriter fw = new FileWriter(output);
			bw = new BufferedWriter(fw);
			
			line = readRecord(br);
			while (!eof) {
				// Each record must hold at least the two-character card identifier. Identifiers
				// are compared in upper case.
				String cardID = line.substring(0, 2).toUpperCase();
				String tmpData = line.substring(2);
				// Translate each line into a list of lines having separated data entries
				if (this.fixedFormat || cardID.equals("ID") || cardID.equals("KM") || cardID.equals("KF") ||
						cardID.equals("ZR") || cardID.equals("ZW")) {
					// Keep the data in fixed format for these control cards
					lines.add("  " + tmpData);
				} else {
					// Free-format fields keep building up over consecutive records of the same
					// card. They are written out when the group ends.
					data.addAll(splitFields(tmpData));
				}
				
				// Advance the line of input
				if (cardID.equals("ZZ")) {
					// readRecord also returns "ZZ" at end of file, so the loop ends even when the
					// file has no ZZ card.
					eof = true;
					// A blank next identifier fills the next-card columns of the final group's
					// last line.
					nextID = "  ";
				} else {
					line = readRecord(br);
					nextID = line.substring(0, 2).toUpperCase();
				}

				// Determine if a line of free-format data needs to be turned into a line of repeated entries
				if (!cardID.equals(nextID) || cardID.equals("PG") || cardID.equals("JD") || cardID.equals("UK") || cardID.equals("MA") ||
						cardID.equals("WP") || cardID.equals("KP") || cardID.equals("RD")) {
					// Need to turn the free formatted data into fixed format
					
					// Inspect each entry to determine if it needs to be converted into an entry
					if (data.size() > 0) {
						// Each field is right-justified in 8 columns, ten fields per line. For
						// example, "1.5" becomes five spaces followed by "1.5".
						StringBuilder tmp = new StringBuilder();
						int count = 0;
						for (int i = 0; i < data.size(); i++) {
							// For KK cards only the first field is padded. The rest of the record
							// after that field and one separator is copied unchanged.
							if (i > 0 && cardID.equals("KK")) {
								String firstField = data.get(0);
								tmp.append(tmpData.substring(tmpData.indexOf(firstField) + firstField.length() + 1));
								break;
							}
							String field = data.get(i);
							int length = 8 - field.length();
							for (int j = 0; j < length; j++) tmp.append(" ");
							tmp.append(field);
							count++;
							// Record of 10 entries
							if (count % 10 == 0) {
								lines.add(tmp.toString());			
								tmp = new StringBuilder();	
							}
						}
						// Handle the last line of entry if there are left over data
						if (count % 10 != 0) {
							lines.add(tmp.toString());			
						}
						data.clear();
					}
					
					for (int i = 0; i < lines.size(); i++) {
						String dt = lines.get(i);
						// Output lines are numbered from 1 across the whole file, right-justified
						// in 5 columns.
						n++;
						
						StringBuilder ln = new StringBuilder(90);
						String tmp = Integer.toString(n);
						int length = 5 - tmp.length();
						for (int j = 0; j < length; j++) ln.append(' ');
						ln.append(tmp);
						// Each line is the number, then the next line's card identifier, then its
						// own identifier. For example, the last BA line before an LS card becomes
						// "   12LSBA".
						if (i < lines.size() - 1) {
							// Writing lines prior to the end of a given card type
							ln.append(cardID);
						} else {
							// Writing last line of a given card type
							ln.append(nextID);
						}
						ln.append(cardID);
						ln.append(dt);
						
						bw.write(ln.toString());
						bw.newLine();
					}
					lines.clear();
					data.clear();
				}
			}
		} catch (FileNotFoundException fnfE ) {
			// Failures are logged and reported as -1. The finally block still closes both files.
			BasinCardApplier.logger.log(Level.WARNING, fnfE, fnfE::getMessage);
			rtrn = -1;
		} catch (IOException ioE) {
			BasinCardApplier.logger.log(Level.WARNING, ioE, ioE::getMessage);
			rtrn = -1;
		} finally {
			try {
				// Close the input and output file
				if (br != null) {
					br.close();
				}
			} catch (IOException ioE1) {
				BasinCardApplier.logger.log(Level.WARNING, ioE1, ioE1::getMessage);
			}
			// The writer is closed in its own try, so a failure closing the reader still lets the
			// output flush.
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException ioE1) {
				BasinCardApplier.logger.log(Level.WARNING, ioE1, ioE1::getMessage);
			}
		}
		return rtrn;
	}
	
	private boolean fixedFormat;
	
	/**
	 * Reads the next record, skipping lines starting with '*'; the
	 * "*FIX" and "*FREE" lines switch the format. Returns "ZZ" at the
	 * end of the file.
	 */
	private String readRecord(BufferedReader br) throws IOException {
		String ln = null;
		boolean valid;
		
		valid = false;
		while (!valid) {
			ln = br.readLine();
			if (ln == null) {
				ln = "ZZ";
				valid = true;
			} else if (ln.length() == 0 || ln.charAt(0) != '*') {
				// Short records are padded with spaces to the two-character card identifier.
				ln = String.format("%-2s", ln);
				valid = true;
			} else {
				// Directives match regardless of case and surrounding spaces. Any other line
				// starting with '*' is dropped as a comment.
				ln = ln.trim().toUpperCase();
				if (ln.equals("*FIX")) {
					this.fixedFormat = true;
				} else if (ln.equals("*FREE")) {
					this.fixedFormat = false;
				}
			}
		}
		return ln;
	}
	
	/**
	 * Separates fields by spaces only if they are significant
	 * 
	 * @param line The line of free-format data that needs to be separated by spaces
	 */
	private List<String> splitFields(String line) {
		// Spaces and commas separate fields, and a run longer than 8 characters is cut every 8.
		// For example, "ABCDEFGHIJ" gives "ABCDEFGH" and "IJ".
		List<String> pieces = new ArrayList<String>();
		
		int sectionStart = 0;
		int sectionLength = 0;
		int entries = 0;
		
		final char SPACE = 32;
		final char COMMA = 44;
		
		char c;
		
		if (line.length() > 0) {
			for (int i = 0; i < line.length(); i++) {
				c = line.charAt(i);
				if (c == SPACE) {
					if (sectionLength > 0) {
						pieces.add(line.substring(sectionStart, sectionStart + sectionLength));
						entries = pieces.size();
						sectionLength = 0;
					} else {
						// Account for missing entries flagged by spaces
						while (entries - 1 > pieces.size()) {
							pieces.add("");
						}
					}
					sectionStart = i + 1;
				} else if (c == COMMA) {
					if (sectionLength > 0) {
						pieces.add(line.substring(sectionStart, sectionStart + sectionLength));
						entries = pieces.size();
						sectionLength = 0;
					}
					// A comma in the first position does not count a field.
					if (i > 0) {
						entries++;
					}
					sectionStart = i + 1;
				} else {
					sectionLength++;
					if (sectionLength == 8 || i == line.length() - 1) {
						pieces.add(line.substring(sectionStart, sectionStart + sectionLength));
						entries = pieces.size();
						sectionLength = 0;
						sectionStart = i + 1;
					}
				}
			}
		} else {
			// Empty data still gives one empty field, so the card produces an output line.
			pieces.add("");
		}
		return pieces;
	}
}
