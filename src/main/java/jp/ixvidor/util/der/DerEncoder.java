/*
 * Encodes DerObjects back to DER bytes. For each object in collection order it writes the tag
 * byte, then the content length, then the content returned by encode.
 */
package jp.ixvidor.util.der;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;

public class DerEncoder
{
    private DerEncoder()
    {
    }

    // 処理
    public static byte[] encodeObject(DerObject object)
    {
        ArrayList<DerObject> objects = new ArrayList<DerObject>();
        objects.add(object);

        return encodeObjects(objects);
    }

    public static byte[] encodeObjects(DerObject... objects)
    {
        ArrayList<DerObject> objectList = new ArrayList<DerObject>();

        for(DerObject object : objects)
        {
            objectList.add(object);
        }

        return encodeObjects(objectList);
    }

    public static byte[] encodeObjects(Collection<? extends DerObject> objects)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        for(DerObject object : objects)
        {
            byte[] data = object.encode();

            // write(int) keeps only the low eight bits of the tag value.
            output.write(object.getTagValue());

            // Lengths below 128 fit in one byte. Larger lengths use the long form with the fewest
            // big-endian bytes: for 300, len becomes 2 and the output is 0x82 0x01 0x2C.
            if(data.length < 0x80)
            {
                output.write(data.length);
            }
            else
            {
                int len = 0;

                while(((long)data.length >> (len * 8)) > 0)
                {
                    len++;
                }

                output.write(0x80 | len);

                for(int i = len - 1; i >= 0; i--)
                {
                    output.write((data.length >> (i * 8)) & 0xFF);
                }
            }

            output.write(data, 0, data.length);
        }

        return output.toByteArray();
    }
}
