/*
 * Decodes DER bytes into DerObject instances by reading consecutive tag-length-value items from a
 * byte range. decodeObjects walks the range one item at a time and checks each length against the
 * bytes that remain. _createDerObject then picks a concrete class from the tag's class bits and
 * tag number and hands it the content range. decodeObject decodes the whole range the same way but
 * returns only the first item.
 */
package jp.ixvidor.util.der;

import java.util.ArrayList;
import java.util.Collection;

import jp.ixvidor.util.der.object.ApplicationDerObject;
import jp.ixvidor.util.der.object.BitStringObject;
import jp.ixvidor.util.der.object.BooleanObject;
import jp.ixvidor.util.der.object.ContentSpecificDerObject;
import jp.ixvidor.util.der.object.GeneratedTimeObject;
import jp.ixvidor.util.der.object.Ia5StringObject;
import jp.ixvidor.util.der.object.IntegerObject;
import jp.ixvidor.util.der.object.NullObject;
import jp.ixvidor.util.der.object.NumericStringObject;
import jp.ixvidor.util.der.object.ObjectIdentifierObject;
import jp.ixvidor.util.der.object.OctetStringObject;
import jp.ixvidor.util.der.object.PrintableStringObject;
import jp.ixvidor.util.der.object.PrivateDerObject;
import jp.ixvidor.util.der.object.SequenceObject;
import jp.ixvidor.util.der.object.SetObject;
import jp.ixvidor.util.der.object.TeletexStringObject;
import jp.ixvidor.util.der.object.UniversalDerObject;
import jp.ixvidor.util.der.object.UtcTimeObject;
import jp.ixvidor.util.der.object.Utf8StringObject;

public class DerDecoder
{
    private DerDecoder()
    {
    }

    // 処理
    public static DerObject decodeObject(byte[] data) throws DerException
    {
        return decodeObject(data, 0, data.length);
    }

    /**
     * Every item in the range is decoded, so trailing bytes must also form valid items even though
     * only the first is returned. An empty range has no items, so it throws.
     */
    public static DerObject decodeObject(byte[] data, int offset, int length) throws DerException
    {
        Collection<DerObject> objects = decodeObjects(data, offset, length);

        if(objects.isEmpty())
        {
            throw new DerException("der binary data is not consisted");
        }

        return objects.iterator().next();
    }

    public static Collection<DerObject> decodeObjects(byte[] data) throws DerException
    {
        return decodeObjects(data, 0, data.length);
    }

    public static Collection<DerObject> decodeObjects(byte[] data, int offset, int length) throws DerException
    {
        ArrayList<DerObject> objects = new ArrayList<DerObject>();

        // The test is written as length > data.length - offset so that offset + length cannot
        // overflow before it is checked.
        if((offset < 0) || (length < 0) || (length > data.length - offset))
        {
            throw new DerException("binary length is not enough");
        }

        int endOffset = offset + length;

        for(int i = offset; i < endOffset; )
        {
            // Each item needs at least a tag byte and a first length byte.
            if((endOffset - i) < 2)
            {
                throw new DerException("binary length is not enough");
            }

            // The whole tag comes from this single byte; _createDerObject splits its bits apart.
            int tagType = data[i] & 0xFF;
            int size = data[i + 1] & 0xFF;
            int os = i + 2;

            // When the top bit is set, the low seven bits give how many big-endian length bytes
            // follow. For 0x82 0x01 0x2C, len is 2, size becomes 0x012C (300), and the content
            // starts four bytes after the tag. A first byte of 0x80 gives no length bytes and a
            // size of 0.
            if((size & 0x80) != 0)
            {
                int len = size & 0x7F;

                if((len <= 4) && ((endOffset - (i + 2)) < len))
                {
                    throw new DerException("binary length is not enough");
                }

                // More than four length bytes, or four with the top bit set, would not fit in a
                // non-negative int, so such lengths are rejected.
                if((len > 4) || ((len == 4) && ((data[i + 2] & 0x80) != 0))) throw new DerException(
                        "binary length is too long");

                size = 0;
                os = i + 2 + len;

                for(int j = 0; j < len; j++)
                {
                    size = (size << 8) | (data[i + 2 + j] & 0xFF);
                }
            }

            // The content must lie wholly inside the range, and the next item starts right after
            // it.
            if((size < 0) || (size > (endOffset - os)))
            {
                throw new DerException("binary length is not enough");
            }

            objects.add(_createDerObject(tagType, data, os, size));
            i = os + size;
        }

        return objects;
    }

    private static DerObject _createDerObject(int tagType, byte[] data, int offset, int length) throws DerException
    {
        // Bits 7 and 6 give the class, bit 5 the constructed flag, and bits 4 to 0 the tag number.
        // For example, 0x30 gives class 0, constructed, tag 16, which is a SequenceObject; 0xA0
        // gives class 2, constructed, tag 0.
        int clsid = (tagType >> 6) & 0x03;
        int tagId = tagType & 0x1F;
        boolean construct = (tagType & 0x20) != 0;

        if(clsid == 0)
        {
            // The universal tag numbers listed here get their own classes whatever the constructed
            // flag is. Any other number becomes a UniversalDerObject, which keeps both the flag
            // and the number.
            switch(tagId)
            {
                case 1:
                    return new BooleanObject(data, offset, length);
                case 2:
                    return new IntegerObject(data, offset, length);
                case 3:
                    return new BitStringObject(data, offset, length);
                case 4:
                    return new OctetStringObject(data, offset, length);
                case 5:
                    return new NullObject();
                case 6:
                    return new ObjectIdentifierObject(data, offset, length);
                case 12:
                    return new Utf8StringObject(data, offset, length);
                case 16:
                    return new SequenceObject(data, offset, length);
                case 17:
                    return new SetObject(data, offset, length);
                case 18:
                    return new NumericStringObject(data, offset, length);
                case 19:
                    return new PrintableStringObject(data, offset, length);
                case 20:
                    return new TeletexStringObject(data, offset, length);
                case 22:
                    return new Ia5StringObject(data, offset, length);
                case 23:
                    return new UtcTimeObject(data, offset, length);
                case 24:
                    return new GeneratedTimeObject(data, offset, length);
                default:
                    return new UniversalDerObject(construct, tagId, data, offset, length);
            }
        }
        else if(clsid == 1)
        {
            return new ApplicationDerObject(construct, tagId, data, offset, length);
        }
        else if(clsid == 2)
        {
            return new ContentSpecificDerObject(construct, tagId, data, offset, length);
        }
        else
        {
            return new PrivateDerObject(construct, tagId, data, offset, length);
        }
    }
}
