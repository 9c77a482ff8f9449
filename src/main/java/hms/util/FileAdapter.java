/*
 * FileAdapter treats a path as a java.io.File and meets HecFile by opening a fresh stream, reader,
 * writer or RandomAccessFile on each call, with no handle kept between calls. Whole-file and
 * ranged reads size their buffers from available(). Positioned writes seek within a read-write
 * RandomAccessFile that is closed before returning. Callers own the returned writers and streams
 * and must close them. I/O failures are printed to standard output instead of being thrown, and
 * methods with a result then return null or false. Locking, compression, save, notify and close do
 * no work and report success or nothing.
 */
package hms.util;

import hec.io.EndianInputStream;
import hec.io.EndianOutputStream;
import hec.io.FileLock;
import hec.io.HecFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.zip.CRC32;

/**
 * Implementation of HecFile interface. It extends
 * java.io.File to get File like behaviors.
 */
public class FileAdapter extends File implements HecFile {
    /**
     * Only the path is stored, so nothing is opened or checked until a method touches the file.
     */
    public FileAdapter( String path ) {
        super( path );
    }
    
    /**
     * Returns the contents of the a file as a byte array.
     * @return . The byte array of the entire file. 
     * The length of the array is the number of bytes available from the file.
     */
    public byte[] getByteArray() {
        try {
            FileInputStream fis = new FileInputStream( this );
            // The buffer is sized from available(), which for a local file is its remaining
            // length, and one read() fills it.
            byte[] buffer = new byte[fis.available()];
            fis.read( buffer );
            fis.close();
            return buffer;
        } catch( FileNotFoundException fnfe ) {
            // Both catch branches fall through to return null, so callers must test for null.
            System.out.println("File Not Found: " + this.getPath() );
            System.out.println( fnfe.getMessage() );
            fnfe.printStackTrace();
        } catch( IOException ioe ) {
            System.out.println("File IO Exception: " + this.getPath() );
            System.out.println( ioe.getMessage() );
            ioe.printStackTrace();
        }
        return null;
    }
    
    /** Returns bytes from a file as a byte array.
     */
    public byte[] getByteArray( long offset, int numBytes ) {
        try {
            FileInputStream fis = new FileInputStream( this );
            // For a local file, available() is the file length because nothing has been read yet.
            long aval = fis.available();
            if ( aval < offset + numBytes ) {
                // The request is cut back at the end of the file: with 100 bytes available, offset
                // 40 and numBytes 100, the sum 140 exceeds 100, so numBytes becomes 60.
                numBytes = (int)(aval - offset);
            }
            byte[] buffer = new byte[numBytes];
            // skip() runs before read() so the buffer's first byte is the byte at offset.
            fis.skip( offset );
            fis.read( buffer );
            fis.close();
            return buffer;
        } catch( FileNotFoundException fnfe ) {
            System.out.println("File Not Found: " + this.getPath() );
            System.out.println( fnfe.getMessage() );
            fnfe.printStackTrace();
        } catch( IOException ioe ) {
            System.out.println("File IO Exception: " + this.getPath() );
            System.out.println( ioe.getMessage() );
            ioe.printStackTrace();
        }
        return null;
    }
    
    /** Writes the contents of a byte array to a file.
     * @return . boolean if the array could be saved to disk.
     */
    public boolean setByteArray( byte[] data ) {
        try {
            // This constructor truncates any existing content, so after success the file holds
            // exactly data.
            FileOutputStream fos = new FileOutputStream( this );
            try {
                fos.write( data );
            } finally {
                // The finally block closes the stream even when write() throws; that exception
                // then reaches the outer catch.
                fos.close();
            }
        } catch ( Exception e ) {
            System.out.println( e );
            // The failure is classified in order (not a regular file, then read-only, else
            // anything else), and every branch returns false.
            if ( !this.isFile() ) {
                System.out.println( "File : \"" + this.getPath() + "\". is not a File" );
                return false;
            } else if ( !this.canWrite() ) {
                System.out.println( "File : \"" + this.getPath() + "\" is *READ-ONLY*." );
                return false;
            } else {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
    
    /** Appends the contents of a byte array to a file.
     * @return . boolean if the array could be saved to disk.
     */
    public boolean appendByteArray( byte[] data ) {
        try {
            // Mode "rw" creates the file if it is absent, and seeking to length() places the write
            // after the last byte.
            RandomAccessFile raf = new RandomAccessFile( this, "rw" );
            try {
                raf.seek( raf.length() );
                raf.write( data );
            } finally {
                raf.close();
            }
        } catch ( Exception e ) {
            System.out.println( e );
            if ( !this.isFile() ) {
                System.out.println( "File : \"" + this.getPath() + "\". is not a File" );
                return false;
            } else if ( !this.canWrite() ) {
                System.out.println( "File : \"" + this.getPath() + "\" is *READ-ONLY*." );
                return false;
            } else {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
    
    /** Writes a byte array to a file at a specific point in the file.
     */
    public void writeBytes( long offset, byte[] data ) {
        try {
            FileAdapter f = this;
            RandomAccessFile raf = new RandomAccessFile( f, "rw" );
            try {
                // Bytes from offset on are overwritten in place; an offset past the end makes the
                // write extend the file.
                raf.seek( offset );
                raf.write( data );
            } finally {
                raf.close();
            }
        } catch ( Exception e ) {
            System.out.println( e );
            if ( !this.isFile() ) {
                System.out.println( "File : \"" + this.getPath() + "\". is not a File" );
            } else if ( !this.canWrite() ) {
                System.out.println( "File : \"" + this.getPath() + "\" is *READ-ONLY*." );
            }
            // Unlike setByteArray, the stack trace is printed whatever the cause, and nothing
            // reports failure to the caller.
            e.printStackTrace();
        }
    }
    
    /** Get a BufferedWriter, so that text can be saved using a line by
     * line method of saving. Each line can be saved using BufferedWriter.write.
     * Don't forget to call BufferedWriter.close(), when you need the data
     */
    public BufferedWriter getBufferedWriter() {
        BufferedWriter bw = null;
        try {
            File f = this;
            // The FileWriter truncates the file on open; closing the BufferedWriter closes the
            // FlushingFileWriter, which flushes first.
            FileWriter fw = new FlushingFileWriter( this, f );
            bw = new BufferedWriter( fw );
        } catch ( Exception e ) {
            System.out.println( e );
            e.printStackTrace();
        }
        return bw;
    }
    
    /** Get a BufferedWriter, so that text can be added using a line by
     * line method of saving. Each line can be saved using BufferedWriter.write.
     * File is opened to append to the end
     * Don't forget to call BufferedWriter.close(), when you need the data
     */
    public BufferedWriter getAppendedBufferedWriter() {
        BufferedWriter bw = null;
        try {
            // The true flag opens in append mode, so new text follows the existing content.
            Writer aw = new AppendingFileWriter( this, this.getPath(), true );
            bw = new BufferedWriter( aw );
        } catch ( Exception e ) {
            System.out.println( e );
            e.printStackTrace();
        }
        return bw;
    }
    
    public DataOutputStream getDataOutputStream() {
        DataOutputStream dos = null;
        try {
            // Opening truncates the file, so earlier content is lost even if nothing is written.
            FileOutputStream fos = new FileOutputStream( this );
            dos = new DataOutputStream( fos );
        } catch ( Exception e ) {
            System.out.println( e );
            e.printStackTrace();
        }
        return dos;
    }
    
    /** Open to append.
     */
    public DataOutputStream getAppendedDataOutputStream() {
        DataOutputStream dos = null;
        try {
            // The second argument true appends to the end, unlike getDataOutputStream.
            FileOutputStream fos = new FileOutputStream( this.getPath(), true );
            dos = new DataOutputStream( fos );
        } catch ( Exception e ) {
            System.out.println( e );
            e.printStackTrace();
        }
        return dos;
    }
    
    public DataInputStream getDataInputStream() {
        DataInputStream dis = null;
        try {
            // Only the first 0x8000 (32768) bytes are loaded into memory; a shorter file is
            // clamped to its length. If the read returns null, the ByteArrayInputStream
            // constructor throws, and the method returns null.
            byte[] buffer = this.getByteArray( 0, 0x8000 );
            ByteArrayInputStream bais = new ByteArrayInputStream( buffer );
            dis = new DataInputStream( bais );
        } catch ( Exception e ) {
            System.out.println( e );
            e.printStackTrace();
        }
        return dis;
    }
    
    public ObjectOutputStream getObjectOutputStream()
    throws IOException {
        ObjectOutputStream objectOutputStream = null;
        try {
            FileOutputStream out = new FileOutputStream( this );
            // The ObjectOutputStream constructor writes its stream header at once, so the file is
            // truncated and holds header bytes before any object is written.
            objectOutputStream = new ObjectOutputStream( out );
        } catch ( Exception e ) {
            System.out.println( e );
            e.printStackTrace();
        }
        return objectOutputStream;
    }
    
    public ObjectInputStream getObjectInputStream() {
        ObjectInputStream objectInputStream = null;
        try {
            FileInputStream fis = new FileInputStream( this );
            // The ObjectInputStream constructor reads the header, so an empty or non-serialized
            // file fails here and null is returned.
            objectInputStream = new ObjectInputStream( fis );
        } catch ( Exception e ) {
            System.out.println( e );
            e.printStackTrace();
        }
        return objectInputStream;
    }
    
    /**
     * Always null; no in-memory stream is kept.
     */
    public ByteArrayOutputStream getByteArrayOutputStream() {
        return null;
    }
    
    public ByteArrayInputStream getByteArrayInputStream() {
        return null;
    }
    
    public EndianInputStream getEndianInputStream() {
        EndianInputStream lis = null;
        try {
            FileInputStream fis = new FileInputStream( this );
            lis = new EndianInputStream( fis );
        } catch ( Exception e ) {
            System.out.println( e );
            e.printStackTrace();
        }
        return lis;
    }
    
    public EndianOutputStream getEndianOutputStream() {
        EndianOutputStream los = null;
        try {
            FileOutputStream fos = new FileOutputStream( this );
            los = new EndianOutputStream( fos );
        } catch ( Exception e ) {
            System.out.println( e );
            e.printStackTrace();
        }
        return los;
    }
    
    /**
     * The file is reached through the local file system.
     */
    public boolean isNetworked() {
        return false;
    }
    
    public BufferedReader getBufferedReader() {
        BufferedReader bufferedReader = null;
        try {
            FileReader fileReader  = new FileReader( this );
            bufferedReader = new BufferedReader( fileReader );
        } catch ( Exception e ) {
            System.out.println( e );
            e.printStackTrace();
        }
        return bufferedReader;
    }
    
    /**
     * Both lock methods return true without taking or releasing any lock.
     */
    public boolean lockFile( FileLock fileLock ) {
        return true;
    }
    
    public boolean unlockFile( FileLock fileLock ) {
        return true;
    }
    
    /**
     * The flag is ignored, which keeps getUsingCompression at false.
     */
    public void setUseCompression( boolean compress ) {
    }
    
    public boolean getUsingCompression() {
        return false;
    }
    
    /**
     * The class holds no state beyond its path, so there is nothing to save and success is
     * reported.
     */
    public boolean save() {
        return true;
    }
    
    public void notify( String inName ) {
    }
    
    /**
     * No stream stays open between calls, so closing releases nothing.
     */
    public void close() throws IOException {
    }
    
    public long getCheckSum() {
        // The CRC-32 covers the whole file as read by getByteArray; the result fits in 32 bits and
        // is never negative as a long.
        CRC32 crc = new CRC32();
        crc.update( getByteArray() );
        return crc.getValue();
    }
    
    public void writeFloat( long lOffset, float fValue ) {
        RandomAccessFile rafile = null;
        try {
            // The file opens per call; writeFloat stores the value's four bytes high byte first at
            // lOffset, overwriting or extending the file.
            rafile = new RandomAccessFile( this, "rw" );
            rafile.seek( lOffset );
            rafile.writeFloat( fValue );
        } catch ( Exception ex ) {
            // Only the exception text is printed, and the caller gets no signal of failure.
            System.out.println ( getName() + ".writeFloat: exception " + ex );
        } finally {
            // The file is closed even after a failed write, and any close failure is ignored.
            try {
                if ( rafile != null ) {
                    rafile.close();
                }
                rafile = null;
            } catch ( IOException ex ) {
                rafile = null;
            }
        }
    }
    
}
