/*
 * Holds a string table as one growable byte array of zero-terminated entries, addressed by byte
 * offset. Lookups search the raw bytes through Utf8Decoder.indexOf. The add methods append bytes
 * and return where they start, and can first reuse an existing match. Each append replaces the
 * array field, so an array taken earlier through getData keeps the old contents.
 */
package com.fenreren.elf.model;

import com.fenreren.elf.ElfNumber;
import com.fenreren.elf.ElfVisitor;
import com.fenreren.elf.StringSection;
import com.fenreren.symbols.Utf8Decoder;
import com.shared.symbols.SymbolMapper;

import java.util.Arrays;

/**
 * String table section: a sequence of zero-terminated strings
 */
public class StringTableSection extends Section implements StringSection {

    /**
     * The section bytes
     */
    public byte[] data;

    public StringTableSection(byte[] name, int type, int flag, ElfNumber address, int size, int alignment, byte[] data) {
        super(name, type, flag, address, size, alignment);
        this.data = data;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    /**
     * Scans forward from nameOffset to the first zero byte and passes the half-open range
     * [nameOffset, end) to the symbol mapper. If no zero byte follows the offset, the scan runs
     * past the array end and throws.
     */
    public byte[] getName(SymbolMapper symbolTable, int nameOffset) {
        int end = nameOffset;
        byte[] data = this.data;
        while (data[end] != 0) ++end; // find 0 terminator
        return (byte[]) symbolTable.getSymbol(data, nameOffset, end);
    }

    public int getSymbolIndex(char[] symbol) {
        // The array has one more element than the symbol, and that last element stays zero, so the
        // search pattern ends with a zero byte; each char is narrowed to its low 8 bits.
        byte[] b = new byte[symbol.length+1];
        for (int i=symbol.length; --i>=0;) {
            b[i] = (byte) symbol[i];
        }
        return getSymbolIndex(b);
    }

    public int getSymbolIndex(byte[] symbol) {
        return Utf8Decoder.indexOf(data, symbol);
    }

    public int add(byte[] value) {
        return add(value, true);
    }
    
    public int add(byte[] value, boolean tryReuse) {
        if (tryReuse) {
            // Reuse happens only when indexOf finds the bytes; a result of -1 falls through to the
            // append below.
            int index = Utf8Decoder.indexOf(data, value);
            if (index != -1) return index;
        }
        // The value is copied as given, so it needs its own trailing zero for getName to stop at
        // its end. Example: with 10 existing bytes and a 4-byte value, the new array holds 14
        // bytes and 10 is returned.
        int offset = data.length;
        byte[] newData = new byte[offset + value.length];
        System.arraycopy(data, 0, newData, 0, offset);
        System.arraycopy(value, 0, newData, offset, value.length);
        this.data = newData;
        return offset;
    }

    @Override
    public void generateUsing(ElfVisitor visitor) {
        visitor.visitStringSection(this);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + Arrays.hashCode(data);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof StringTableSection))
            return false;
        StringTableSection other = (StringTableSection) obj;
        return equalsOrNull(data, other.data);
    }
}
