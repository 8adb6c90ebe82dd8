/*
 * Turns numbers, sprite frames and shapes into draw commands stored in ResourceLoader's parallel
 * arrays, and also loads text resources and splits them into lines. Each queue method writes one
 * slot at ResourceLoader.writeIndex and then calls pushIndex, which records the slot in drawOrder
 * and moves to the next slot of the ring. The number helpers split a value into the static digits
 * buffer and queue one drawRegion per digit from a strip of glyphs. The frame helpers walk packed
 * piece records, remap each piece's flip code, adjust its position and queue it through drawRegion
 * or queueImageRotated. The static digits and frameData fields are shared by every call, so calls
 * must not overlap.
 */
package app.audio;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Has only static members; all draw state lives in ResourceLoader or in the two static buffers
 * below.
 */
public class SpriteDrawer
{
    /**
     * Points at the record array of the frame being drawn, reassigned at the start of each
     * drawFrame-style call and read only inside that call's loop.
     */
    static short[] frameData;

    // digit buffer for the number drawing methods, least significant digit first
    static int[] digits = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Reads the whole resource into memory and decodes it as UTF-8. It returns an empty string
     * when the resource is missing, or when an exception is thrown before the decoded text is
     * stored.
     */
    public static final String readText(String path, boolean skipFirstChar)
    {
        String text = "";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream           = new DataOutputStream(byteArrayOutputStream);
        byte[] byteArray = new byte[2048];

        try
        {
            // The leading slash makes the lookup start at the classpath root instead of being
            // relative to the app.audio package.
            InputStream is = SpriteDrawer.class.getResourceAsStream(new StringBuffer().append("/").append(path).toString());
            
            if (is != null)
            {
                int size;
                
                // read returns -1 at end of stream, which ends the loop; each chunk of up to 2048
                // bytes is appended to the growing byte buffer.
                while ((size = is.read(byteArray)) > 0)
                {
                    dataOutputStream.write(byteArray, 0, size);
                }

                byte[] dataByteArray = byteArrayOutputStream.toByteArray();
                // Decoding happens only after every chunk is collected, so a multi-byte UTF-8
                // character split across two 2048-byte reads still decodes correctly.
                text = new String(dataByteArray,"UTF-8");

                is.close();
            }
            else
            {
                // A missing resource only logs; text stays empty and the caller gets "" back, or
                // "" as well when skipFirstChar is set, because of the length guard below.
                System.out.println(new StringBuffer().append("loadTxt null:").append(path).toString());
            }

            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("txt load error:").append(path).toString());
            e.printStackTrace();
        }

        byteArray = null;
        // skipFirstChar drops the first character of the decoded text, for example a leading
        // byte-order mark.
        return text.substring(skipFirstChar && text.length() > 0 ? 1 : 0, text.length());
    }

    /**
     * Returns the trimmed, non-empty pieces of text between occurrences of lineSeparator, with a
     * '\r' just before each separator removed. Example with "\n": "a\r\n\r\n b " gives a separator
     * at 2 and yields "a", then at 4 yields "" (dropped), then no separator, so " b " is trimmed
     * to "b". The result is {"a","b"}, and empty text gives an empty array.
     */
    public static final String[] split(String text, String lineSeparator)
    {
        Vector vector = new Vector();

        int separatorIdx;
        int startIdx     = 0;
        int lineEndIdx   = 0;

        // lineEndIdx works as a done flag. It is set when no further separator is found, which
        // still lets the text after the last separator be processed as the final line.
        while (lineEndIdx == 0)
        {
            separatorIdx = text.indexOf(lineSeparator, startIdx);
            
            if (separatorIdx == -1)
            {
                lineEndIdx   = 1;
                // With no separator left, the line runs to the end of the text.
                separatorIdx = text.length(); 
            }

            int cutIdx = separatorIdx;

            // a trailing '\r' is not part of the line
            if ((separatorIdx > 0) && (text.charAt(separatorIdx - 1) == '\r'))
            {
                cutIdx--;
            }
            
            String line = text.substring(startIdx, cutIdx).trim();
            
            // Blank lines, including lines made only of whitespace once trimmed, are not added, so
            // the array can be shorter than the number of separators plus one.
            if (!line.equals(""))
            {
                vector.addElement(line);
            }
            
            startIdx     = separatorIdx + 1;
        }

        // Vector.copyInto fills a correctly sized array, so the result has no null slots.
        String[] lineArray = new String[vector.size()];
        vector.copyInto(lineArray);

        text = null;

        return lineArray;
    }

    /**
     * Reads one 8-short record from info and returns {x, y, width, height}. use4d selects the
     * second group of four values in that record instead of the first.
     */
    static final int[] getFrameBox(short[] info, int offset, boolean use4d, boolean unflipped)
    {
        int start = 0;
        
        if (use4d)
        {
            start = 4;
        }
        
        int[] box = new int[4];
        // Flipped boxes start at the right edge (x0 plus width) and the result is negated below,
        // so the box mirrors around the origin. With x0=2 and x2=10, width is 8 and box[0]
        // becomes -(2+8) = -10. Unflipped, box[0] stays 2.
        box[0] = info[start + offset * 8] + ((unflipped) ? 0 : Math.abs(info[start + offset * 8] - info[(start + offset * 8) + 2]));
        // y is taken from the fourth value of the group, the second corner's y, not from the first
        // corner.
        box[1] = info[(start + offset * 8) + 3];
        // Width and height are absolute differences, so the two corners may be stored in either
        // order; corners (2,5) and (10,1) give width 8 and height 4.
        box[2] = Math.abs(info[start + offset * 8] - info[(start + offset * 8) + 2]);
        box[3] = Math.abs(info[(start + offset * 8) + 1] - info[(start + offset * 8) + 3]);
        
        if (!unflipped)
        {
            box[0] = -box[0];
        }
        
        return box;
    }

    /**
     * Grows digits only when count exceeds its length, so the buffer never shrinks. It then zeroes
     * every slot, so no digits from an earlier, longer number remain. drawPaddedNumber relies on
     * this for its leading zeros.
     */
    static void clearDigits(int count)
    {
        if (count > digits.length)
        {
            digits = new int[count];
        }
        
        for (int i = 0; i < digits.length; i++)
        {
            digits[i] = 0;
        }
    }

    /**
     * Queues the number left to right, most significant digit first, with glyph d taken at source
     * x d*digitWidth on row srcY. It returns the digit count even when draw is false, so callers
     * can measure a number's width. Example: 305 with digitWidth 8 and spacing 1 gives digits
     * {5,0,3}; it draws '3' at x (srcX 24), '0' at x+9 (srcX 0) and '5' at x+18 (srcX 40), and
     * returns 3.
     */
    public static int drawNumber(int imgIndex, int number, int x, int y, int digitWidth, int spacing, int anchor, int priLevel, int digitHeight, int srcY, boolean draw)
    {
        int digitCount = 0;
        // Ten slots hold every non-negative int, whose maximum 2147483647 has ten digits.
        clearDigits(10);

        // The do-while stores at least one digit, so 0 is drawn as "0". A negative value runs
        // once: -123 stores -3 and stops, because -12 is not greater than 0.
        do
        {
            digits[digitCount] = number % 10;
            number /= 10;
            digitCount++;
        } while (number > 0);

        if (draw)
        {
            for (int i = 0; i < digitCount; i++)
            {
                // digits holds the least significant digit first, so index (digitCount-1)-i reads
                // it back in reading order.
                drawRegion(imgIndex, x + (i * (digitWidth + spacing)), y, digits[(digitCount - 1) - i] * digitWidth, srcY, digitWidth, digitHeight, anchor, (byte)0, priLevel);
            }
        }

        return digitCount;
    }

    // draws exactly digitCount digits, padding with leading zeros; the draw flag is not used
    public static final void drawPaddedNumber(int imgIndex, int number, int x, int y, int digitWidth, int spacing, int anchor, int priLevel, int digitHeight, int srcY, boolean draw, int digitCount)
    {
        // Grows the buffer when digitCount exceeds ten, so wider fixed-width fields do not
        // overflow the array.
        clearDigits(digitCount);

        // The loop always runs digitCount times, so short numbers gain leading zeros and long ones
        // lose their high digits. 7 with 3 digits draws "007", and 12345 with 3 digits draws
        // "345".
        for (int i = 0; i < digitCount; i++)
        {
            digits[i] = number % 10;
            number /= 10;
        }

        for (int i = 0; i < digitCount; i++)
        {
            drawRegion(imgIndex, x + (i * (digitWidth + spacing)), y, digits[(digitCount - 1) - i] * digitWidth, srcY, digitWidth, digitHeight, anchor, (byte)0, priLevel);
        }
    }

    /**
     * Works like drawNumber, except that srcOffsetX is added to every glyph's source x, so a
     * second digit strip placed to the right in the same image can be used.
     */
    public static int drawNumberWithOffset(int imgIndex, int number, int x, int y, int digitWidth, int spacing, int anchor, int priLevel, int digitHeight, int srcOffsetX, int srcY, boolean draw)
    {
        int digitCount = 0;
        clearDigits(10);

        do
        {
            digits[digitCount] = number % 10;
            number /= 10;
            digitCount++;
        } while (number > 0);

        if (draw)
        {
            for (int i = 0; i < digitCount; i++)
            {
                // With digitWidth 8 and srcOffsetX 80, digit 3 is read from source x 104.
                drawRegion(imgIndex, x + (i * (digitWidth + spacing)), y, (digits[(digitCount - 1) - i] * digitWidth) + srcOffsetX, srcY, digitWidth, digitHeight, anchor, (byte)0, priLevel);
            }
        }

        return digitCount;
    }

    // draws leftNumber, the separator glyph (digit slot 10) and rightNumber, ending at rightX
    public static final void drawNumberFramed(int imgIndex, int leftNumber, int rightNumber, int rightX, int y, int digitWidth, int digitHeight, int priLevel, int anchor)
    {
        // The right number is drawn first, right-aligned so that it ends at rightX with spacing 1,
        // because its digit count is needed to place the separator and the left number.
        int digitCount = drawNumberReverse(imgIndex, rightNumber, rightX, y, digitWidth, 1, anchor, priLevel, digitHeight, 0, true);
        // Example: rightX 100, digitWidth 6 and two right digits put those digits at 94 and 87,
        // the separator at 100-12-6-1 = 81, and the left number ending at 100-18 = 82.
        drawRegion(imgIndex, ((rightX - (digitWidth * digitCount)) - digitWidth) - 1, y, digitWidth * 10, 0, digitWidth, digitHeight, anchor, (byte)0, priLevel);
        drawNumberReverse(imgIndex, leftNumber, rightX - (digitWidth * (digitCount + 1)), y, digitWidth, 1, anchor, priLevel, digitHeight, 0, true);
    }

    /**
     * Centres number on centerX with two passes through the digit code.
     */
    public static void drawDigits(int imgIndex, int number, int centerX, int y, int digitWidth, int digitHeight, int priLevel, int anchor, int srcY)
    {
        // This pass has draw false, so drawNumberReverse only counts the digits and queues
        // nothing.
        int digitCount = drawNumberReverse(imgIndex, number, centerX, y, digitWidth, 1, anchor, priLevel, digitHeight, 0, false);
        // The half-width uses digitWidth*digitCount and leaves out the one-pixel spacing; three
        // digits of width 8 start at centerX-12.
        drawNumber(imgIndex, number, centerX - ((digitWidth * digitCount) / 2), y, digitWidth, 1, anchor, priLevel, digitHeight, srcY, true);
    }

    /**
     * Same layout as drawNumber, but always queues the digits and takes no draw flag.
     */
    public static int drawNumberLeft(int imgIndex, int number, int x, int y, int digitWidth, int spacing, int anchor, int priLevel, int digitHeight, int srcY)
    {
        int digitCount = 0;
        clearDigits(10);

        do
        {
            digits[digitCount] = number % 10;
            number /= 10;
            digitCount++;
        } while (number > 0);

        for (int i = 0; i < digitCount; i++)
        {
            drawRegion(imgIndex, x + (i * (digitWidth + spacing)), y, digits[(digitCount - 1) - i] * digitWidth, srcY, digitWidth, digitHeight, anchor, (byte)0, priLevel);
        }

        return digitCount;
    }

    // separator glyph at x, leftNumber ending at x, rightNumber from another image right of it
    public static void drawRatio(int imgIndex, int rightImgIndex, int leftNumber, int rightNumber, int x, int y, int digitWidth, int digitHeight, int priLevel, int anchor, int srcY)
    {
        // The separator is glyph slot 10 of imgIndex, at source x digitWidth*10, and is drawn at
        // x.
        drawRegion(imgIndex, x, y, digitWidth * 10, srcY, digitWidth, digitHeight, anchor, (byte)0, priLevel);
        // With spacing 0 and right edge x, the left number's last digit ends exactly where the
        // separator starts.
        drawNumberReverse(imgIndex, leftNumber, x, y, digitWidth, 0, anchor, priLevel, digitHeight, srcY, true);
        // The right number starts one glyph width after x, just past the separator, and takes its
        // glyphs from rightImgIndex.
        drawNumber(rightImgIndex, rightNumber, x + digitWidth, y, digitWidth, 0, anchor, priLevel, digitHeight, srcY, true);
    }

    // draws leftNumber, the separator glyph (digit slot 10) and rightNumber, starting at x
    public static void drawNumberRight(int imgIndex, int leftNumber, int rightNumber, int x, int y, int digitWidth, int digitHeight, int priLevel, int anchor)
    {
        // The left number starts at x with spacing 1, and its digit count places everything after
        // it.
        int digitCount = drawNumber(imgIndex, leftNumber, x, y, digitWidth, 1, anchor, priLevel, digitHeight, 0, true);
        // Example: x 10, digitWidth 6 and two left digits (drawn at 10 and 17) put the separator
        // at 10+12+2 = 24 and the right number at 10+18+3 = 31.
        drawRegion(imgIndex, x + (digitWidth * digitCount) + 2, y, digitWidth * 10, 0, digitWidth, digitHeight, anchor, (byte)0, priLevel);
        drawNumber(imgIndex, rightNumber, x + (digitWidth * (digitCount + 1)) + 3, y, digitWidth, 1, anchor, priLevel, digitHeight, 0, true);
    }

    /**
     * Right-aligns the number so that its last glyph ends at rightX. The least significant digit
     * is placed at rightX-digitWidth and each higher digit sits digitWidth+spacing further left.
     * Example: 42 with rightX 50, digitWidth 8 and spacing 1 puts '2' at 42 and '4' at 33. The
     * count is returned even when draw is false.
     */
    public static int drawNumberReverse(int imgIndex, int number, int rightX, int y, int digitWidth, int spacing, int anchor, int priLevel, int digitHeight, int srcY, boolean draw)
    {
        int digitCount = 0;
        clearDigits(10);

        do
        {
            digits[digitCount] = number % 10;
            number /= 10;
            digitCount++;
        } while (number > 0);

        // Iterating i downward with offset (digitCount-1)-i queues the rightmost digit first; the
        // draw order differs from drawNumber, but the positions do not.
        for (int i = digitCount - 1; i >= 0; i--)
        {
            if (draw)
            {
                drawRegion(imgIndex, rightX - (((digitCount - 1) - i) * (digitWidth + spacing)) - digitWidth, y, digits[(digitCount - 1) - i] * digitWidth, srcY, digitWidth, digitHeight, anchor, (byte)0, priLevel);
            }
        }

        return digitCount;
    }

    /**
     * dat[0] is a table of four shorts per sub-image (source x, y, width, height), and
     * dat[curIndex+2] holds this frame's pieces as four shorts each: sub-image index, flip code, x
     * offset and y offset. flipY is not read. Each piece is queued through drawRegion with the
     * source offsets added.
     */
    public static final void drawFrame(int imgIndex, int curIndex, int startX, int startY, short[][] dat, boolean flipX, boolean flipY, int priLevel, int srcOffsetX, int srcOffsetY)
    {
        try
        {
            int flipMethod;
            frameData = null;
            frameData = dat[curIndex + 2];

            // Steps of four match the record size. A frame array whose length is not a multiple of
            // four makes the last read fail, which the catch below logs.
            for (int i = 0; i < frameData.length; i += 4)
            {
                int index = frameData[i];
                // Shifting by 2 multiplies by four, turning a sub-image number into its first
                // entry in dat[0]; sub-image 3 starts at entry 12.
                index <<= 2;
                flipMethod = frameData[i + 1];

                short subImageX = dat[0][index];
                short subImageY = dat[0][index + 1];
                short subImageW = dat[0][index + 2];
                short subImageH = dat[0][index + 3];
                int fX = startX;
                int fY = startY;

                // remaps the stored flip code
                switch (flipMethod)
                {
                    case 1: 
                        flipMethod = 2;
                        break;
                    case 2: 
                        flipMethod = 1;
                        break;
                    case 3: 
                        flipMethod = 3;
                        break;
                    case 4: 
                        flipMethod = 6;
                        break;
                    case 5: 
                        flipMethod = 4;
                        break;
                    case 6: 
                        flipMethod = 7;
                        break;
                    case 7: 
                        flipMethod = 5;
                        break;
                    default:
                        break;
                }

                // Mirroring negates the x offset and XORs the code with 2. A stored code 0 thus
                // becomes 2, which the next switch turns into a move left by the piece width and a
                // final code of 1. A stored code 1 is remapped to 2 and then XORed to 0, so it is
                // drawn with code 0.
                if (flipX)
                {
                    fX -= frameData[i + 2];
                    fY += frameData[i + 3];
                    flipMethod ^= 2;
                }
                else
                {
                     fX += frameData[i + 2];
                     fY += frameData[i + 3];
                }

                // shifts the position of transformed pieces and picks the final transform
                switch (flipMethod)
                {
                    case 1: 
                        fY -= subImageH;
                        flipMethod = 2;
                        break;
                    case 2: 
                        fX -= subImageW;
                        flipMethod = 1;
                        break;
                    case 3: 
                        fX -= subImageW;
                        fY -= subImageH;
                        flipMethod = 3;
                        break;
                    case 4: 
                        flipMethod = 5;
                        // Only drawFrame checks this ResourceLoader flag; when it is set, case 4
                        // keeps code 4 instead of switching to 5. The other two frame methods
                        // always use 5.
                        if (ResourceLoader.keepMirrorRot270)
                        {
                            flipMethod = 4;
                        }
                        break;
                    case 5: 
                        // Cases 5 to 7 subtract the width from y and the height from x, the
                        // reverse of cases 1 to 3, which subtract width from x and height from y.
                        fY -= subImageW;
                        flipMethod = 7;
                        break;
                    case 6: 
                        fX -= subImageH;
                        flipMethod = 4;
                        break;
                    case 7: 
                        fX -= subImageH;
                        fY -= subImageW;
                        flipMethod = 6;
                        break;
                    default:
                        break;
                }

                // Every piece uses the fixed anchor 20. Its source rectangle is shifted by
                // srcOffsetX and srcOffsetY, while the size stays that of the table entry.
                drawRegion(imgIndex, fX, fY, subImageX + srcOffsetX, subImageY + srcOffsetY, subImageW, subImageH, 20, (byte)flipMethod, priLevel);
            }
        }
        catch (Exception e)
        {
            // An exception such as an out-of-range index is logged with curIndex and imgIndex. The
            // remaining pieces of this frame are then skipped, because the loop runs inside the
            // try.
            System.out.println(new StringBuffer().append("curIndex:").append(curIndex).append("   imgIndex:").append(imgIndex).toString());
            e.printStackTrace();
        }
    }

    /**
     * Decodes frames the same way as drawFrame, but queues each piece with queueImageRotated,
     * passing startAngle, arcAngle and color. It has no source offsets and ignores
     * keepMirrorRot270.
     */
    public static final void drawSpriteFramesAlt(int imgIndex, int curIndex, int startX, int startY, short[][] dat, boolean flipX, boolean flipY, int priLevel, int startAngle, int arcAngle, int color)
    {
        try
        {
            int flipMethod;
            frameData = null;
            frameData = dat[curIndex + 2];

            for (int i = 0; i < frameData.length; i += 4)
            {
                int index = frameData[i];
                index <<= 2;
                flipMethod = frameData[i + 1];

                short subImageX = dat[0][index];
                short subImageY = dat[0][index + 1];
                short subImageW = dat[0][index + 2];
                short subImageH = dat[0][index + 3];
                int fX = startX;
                int fY = startY;

                // remaps the stored flip code
                switch (flipMethod)
                {
                    case 1: 
                        flipMethod = 2;
                        break;
                    case 2: 
                        flipMethod = 1;
                        break;
                    case 3: 
                        flipMethod = 3;
                        break;
                    case 4: 
                        flipMethod = 6;
                        break;
                    case 5: 
                        flipMethod = 4;
                        break;
                    case 6: 
                        flipMethod = 7;
                        break;
                    case 7: 
                        flipMethod = 5;
                        break;
                    default:
                        break;
                }

                if (flipX)
                {
                    fX -= frameData[i + 2];
                    fY += frameData[i + 3];
                    flipMethod ^= 2;
                }
                else
                {
                    fX += frameData[i + 2];
                    fY += frameData[i + 3];
                }

                // shifts the position of transformed pieces and picks the final transform
                switch (flipMethod)
                {
                    case 1: 
                        fY -= subImageH;
                        flipMethod = 2;
                        break;
                    case 2: 
                        fX -= subImageW;
                        flipMethod = 1;
                        break;
                    case 3: 
                        fX -= subImageW;
                        fY -= subImageH;
                        flipMethod = 3;
                        break;
                    case 4: 
                        flipMethod = 5;
                        break;
                    case 5: 
                        fY -= subImageW;
                        flipMethod = 7;
                        break;
                    case 6: 
                        fX -= subImageH;
                        flipMethod = 4;
                        break;
                    case 7: 
                        fX -= subImageH;
                        fY -= subImageW;
                        flipMethod = 6;
                        break;
                    default:
                        break;
                }

                // The draw type is always 9. The visibility test inside queueImageRotated uses the
                // whole image's size, not the piece's size.
                queueImageRotated((byte)9, imgIndex, fX, fY, subImageX, subImageY, subImageW, subImageH, startAngle, arcAngle, color, 20, (byte)flipMethod, priLevel);
            }
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("curIndex:").append(curIndex).append("   imgIndex:").append(imgIndex).toString());
            e.printStackTrace();
        }
    }

    /**
     * Unlike drawFrame, frames come straight from wgt[curIndex] with no +2 shift, and the
     * sub-image table is the separate array kf instead of a row of the frame data.
     */
    public static final void drawSpriteFramesFromShorts(int imgIndex, int curIndex, int startX, int startY, short[][] wgt, short[] kf, boolean flipX, boolean flipY, int priLevel)
    {
        try
        {
            int flipMethod;
            frameData = null;
            frameData = wgt[curIndex];
            
            for (int i = 0; i < frameData.length; i += 4)
            {
                // kf must hold four shorts for every sub-image index that appears in the frame;
                // index 5 reads kf[20] to kf[23].
                int index = frameData[i];
                index <<= 2;
                flipMethod = frameData[i + 1];

                //gets subimage data
                short subImageX = kf[index];
                short subImageY = kf[index + 1];
                short subImageW = kf[index + 2];
                short subImageH = kf[index + 3];
                int fX = startX;
                int fY = startY;
                
                // remaps the stored flip code
                switch (flipMethod)
                {
                    case 1: 
                        flipMethod = 2;
                        break;
                    case 2: 
                        flipMethod = 1;
                        break;
                    case 3: 
                        flipMethod = 3;
                        break;
                    case 4: 
                        flipMethod = 6;
                        break;
                    case 5: 
                        flipMethod = 4;
                        break;
                    case 6: 
                        flipMethod = 7;
                        break;
                    case 7: 
                        flipMethod = 5;
                        break;
                    default:
                        break;
                }

                //obtains offsets and applies flipping
                if (flipX)
                {
                    fX -= frameData[i + 2];
                    fY += frameData[i + 3];
                    flipMethod ^= 2;
                }
                else
                {
                    fX += frameData[i + 2];
                    fY += frameData[i + 3];
                }

                // shifts the position of transformed pieces and picks the final transform
                switch (flipMethod)
                {
                    case 1: 
                        fY -= subImageH;
                        flipMethod = 2;
                        break;
                    case 2: 
                        fX -= subImageW;
                        flipMethod = 1;
                        break;
                    case 3: 
                        fX -= subImageW;
                        fY -= subImageH;
                        flipMethod = 3;
                        break;
                    case 4: 
                        flipMethod = 5;
                        break;
                    case 5: 
                        fY -= subImageW;
                        flipMethod = 7;
                        break;
                    case 6: 
                        fX -= subImageH;
                        flipMethod = 4;
                        break;
                    case 7: 
                        fX -= subImageH;
                        fY -= subImageW;
                        flipMethod = 6;
                        break;
                    default:
                        break;
                }

                drawRegion(imgIndex, fX, fY, subImageX, subImageY, subImageW, subImageH, 20, (byte)flipMethod, priLevel);
            }
        }
        catch (Exception e)
        {
            // The log line has only the two indices separated by spaces, with no labels.
            System.out.println(new StringBuffer().append("").append(curIndex).append("   ").append(imgIndex).append("   ").toString());
            e.printStackTrace();
        }
    }

    /**
     * kf holds four bytes per piece, read as unsigned, so each source value is in 0 to 255. dat
     * records are five shorts, and every piece uses anchor 36.
     */
    public static void drawBytePieces(int imgIndex, int x, int y, boolean mirrored, short[] dat, byte[][] kf, int priLevel)
    {
        for (int i = 0; i < dat.length; i += 5)
        {
            // Each dat record is 5 shorts: piece index, x offset, y offset, mirrored x offset and
            // flip flag. mirrored switches to the mirrored x offset and inverts the flag, so any
            // non-zero flag gives flip 1 normally and flip 0 when mirrored is set.
            drawRegion(imgIndex, x + dat[i + (mirrored ? 3 : 1)], y + dat[i + 2], toUnsigned(kf[dat[i]][0]), toUnsigned(kf[dat[i]][1]), toUnsigned(kf[dat[i]][2]), toUnsigned(kf[dat[i]][3]), 36, (byte)(mirrored ? ((dat[i + 4] != 0) ? 0 : 1) : ((dat[i + 4] != 0) ? 1 : 0)), priLevel);
        }
    }

    /**
     * Widens a byte to 0..255 by adding 256 to negative values: -1 gives 255, -128 gives 128 and
     * 100 stays 100.
     */
    public static int toUnsigned(byte f)
    {
        int unsigned_f = f;

        if (f < 0)
        {
            unsigned_f+=256;
        }

        return unsigned_f;
    }

    /**
     * Here each record is five bytes, and kf supplies short source rectangles that are used as
     * they are.
     */
    public static void drawByteList(int imgIndex, int x, int y, boolean mirrored, short[][] kf, byte[] dat, int priLevel)
    {
        for (int i = 0; i < dat.length; i += 5)
        {
            // Offsets here are signed bytes (-128..127), while the piece index is unsigned, so up
            // to 256 pieces can be addressed. With mirrored the flag is XORed with 1: 0 and 1 swap,
            // and 2 becomes 3.
            drawRegion(imgIndex, x + dat[i + (mirrored ? 3 : 1)], y + dat[i + 2], kf[toUnsigned(dat[i])][0], kf[toUnsigned(dat[i])][1], kf[toUnsigned(dat[i])][2], kf[toUnsigned(dat[i])][3], 36, (byte)(mirrored ? (dat[i + 4] ^ 1) : dat[i + 4]), priLevel);
        }
    }

    /**
     * Records and source table are both shorts. The piece index is used signed, so a negative
     * index fails with an array index exception.
     */
    public static void drawShortList(int imgIndex, int x, int y, boolean mirrored, short[][] kf, short[] dat, int priLevel)
    {
        for (int i = 0; i < dat.length; i += 5)
        {
            // Without mirroring, the flag is cast to byte and keeps only its low 8 bits; with
            // mirroring, it is XORed with 1 before the cast.
            drawRegion(imgIndex, x + dat[i + (mirrored ? 3 : 1)], y + dat[i + 2], kf[dat[i]][0], kf[dat[i]][1], kf[dat[i]][2], kf[dat[i]][3], 36, (byte)(mirrored ? (dat[i + 4] ^ 1) : (byte)dat[i + 4]), priLevel);
        }
    }

    // queues a filled full-circle arc inside the given box
    public static void fillOval(int x, int y, int width, int height, int priLevel)
    {
        // Uses draw type 2, angles 0 and 360, anchor 36 and a color value of 0, and passes true
        // for the fill flag.
        fillShape((byte)2, x, y, width, height, 0, 360, true, 36, 0, priLevel);
    }

    /**
     * Records and source table are both bytes. The piece index and the source rectangle are read
     * unsigned, while the x and y offsets stay signed.
     */
    public static void drawByteListIndexed(int imgIndex, int x, int y, boolean mirrored, byte[][] kf, byte[] dat, int priLevel)
    {
        for (int i = 0; i < dat.length; i += 5)
        {
            drawRegion(imgIndex, x + dat[i + (mirrored ? 3 : 1)], y + dat[i + 2], toUnsigned(kf[toUnsigned(dat[i])][0]), toUnsigned(kf[toUnsigned(dat[i])][1]), toUnsigned(kf[toUnsigned(dat[i])][2]), toUnsigned(kf[toUnsigned(dat[i])][3]), 36, (byte)(mirrored ? (dat[i + 4] ^ 1) : dat[i + 4]), priLevel);
        }
    }

    /**
     * Records are shorts and the source table is bytes: the index is used as a signed short, and
     * the rectangle values are read as 0 to 255.
     */
    public static void drawShortListIndexed(int imgIndex, int x, int y, boolean mirrored, byte[][] kf, short[] dat, int priLevel)
    {
        for (int i = 0; i < dat.length; i += 5)
        {
            drawRegion(imgIndex, x + dat[i + (mirrored ? 3 : 1)], y + dat[i + 2], toUnsigned(kf[dat[i]][0]), toUnsigned(kf[dat[i]][1]), toUnsigned(kf[dat[i]][2]), toUnsigned(kf[dat[i]][3]), 36, (byte)(mirrored ? (dat[i + 4] ^ 1) : (byte)dat[i + 4]), priLevel);
        }
    }

// <editor-fold defaultstate="collapsed" desc="Sprite Draw Positions">
    public static void queueSpriteByteArray(int imgIndex, int x, int y, byte[] data, int anchor, byte flipMethod, int priLevel)
    {
        // The visibility test uses data[2] and data[3] as the size. The bytes are stored
        // sign-extended, so a stored 200 (byte -56) is queued as -56.
        if (ResourceLoader.isVisible(x, y, data[2], data[3], anchor))
        {
            ResourceLoader.imageIndex[ResourceLoader.writeIndex] = ((short)imgIndex);
            ResourceLoader.posX[ResourceLoader.writeIndex] = ((short)x);
            ResourceLoader.posY[ResourceLoader.writeIndex] = ((short)y);
            ResourceLoader.srcX[ResourceLoader.writeIndex] = data[0];
            ResourceLoader.srcY[ResourceLoader.writeIndex] = data[1];
            ResourceLoader.srcWidth[ResourceLoader.writeIndex] = data[2];
            ResourceLoader.srcHeight[ResourceLoader.writeIndex] = data[3];
            ResourceLoader.anchor[ResourceLoader.writeIndex] = anchor;
            ResourceLoader.flipMethod[ResourceLoader.writeIndex] = flipMethod;
            ResourceLoader.priLevel[ResourceLoader.writeIndex] = ((short)priLevel);
            ResourceLoader.drawType[ResourceLoader.writeIndex] = 5;
            pushIndex();
        }
    }

    /**
     * Same as queueSpriteByteArray, except that the source rectangle is read from a short array,
     * so values above 127 keep their sign.
     */
    public static void drawClip(int imgIndex, int x, int y, short[] data, int anchor, byte flipMethod, int priLevel)
    {
        if (ResourceLoader.isVisible(x, y, data[2], data[3], anchor))
        {
            ResourceLoader.imageIndex[ResourceLoader.writeIndex] = (short)imgIndex;
            ResourceLoader.posX[ResourceLoader.writeIndex] = (short)x;
            ResourceLoader.posY[ResourceLoader.writeIndex] = (short)y;
            ResourceLoader.srcX[ResourceLoader.writeIndex] = data[0];
            ResourceLoader.srcY[ResourceLoader.writeIndex] = data[1];
            ResourceLoader.srcWidth[ResourceLoader.writeIndex] = data[2];
            ResourceLoader.srcHeight[ResourceLoader.writeIndex] = data[3];
            ResourceLoader.anchor[ResourceLoader.writeIndex] = anchor;
            ResourceLoader.flipMethod[ResourceLoader.writeIndex] = flipMethod;
            ResourceLoader.priLevel[ResourceLoader.writeIndex] = (short)priLevel;
            ResourceLoader.drawType[ResourceLoader.writeIndex] = 5;
            pushIndex();
        }
    }

    /**
     * Each int in data is narrowed to short, so values outside -32768 to 32767 wrap; 40000 is
     * stored as -25536.
     */
    public static void draw(int imgIndex, int x, int y, int[] data, int anchor, byte flipMethod, int priLevel)
    {
        if (ResourceLoader.isVisible(x, y, data[2], data[3], anchor))
        {
            ResourceLoader.imageIndex[ResourceLoader.writeIndex] = ((short)imgIndex);
            ResourceLoader.posX[ResourceLoader.writeIndex] = ((short)x);
            ResourceLoader.posY[ResourceLoader.writeIndex] = ((short)y);
            ResourceLoader.srcX[ResourceLoader.writeIndex] = ((short)data[0]);
            ResourceLoader.srcY[ResourceLoader.writeIndex] = ((short)data[1]);
            ResourceLoader.srcWidth[ResourceLoader.writeIndex] = ((short)data[2]);
            ResourceLoader.srcHeight[ResourceLoader.writeIndex] = ((short)data[3]);
            ResourceLoader.anchor[ResourceLoader.writeIndex] = anchor;
            ResourceLoader.flipMethod[ResourceLoader.writeIndex] = flipMethod;
            ResourceLoader.priLevel[ResourceLoader.writeIndex] = ((short)priLevel);
            ResourceLoader.drawType[ResourceLoader.writeIndex] = 5;
            pushIndex();
        }
    }

    /**
     * Queues the whole image, with the source rectangle at 0,0 and the image's own size, which is
     * also used for the visibility test.
     */
    public static void drawImage(int img, int x, int y, int anchor, byte flipMethod, int priLevel)
    {
        if (ResourceLoader.isVisible(x, y, ResourceLoader.getImage(img).getWidth(), ResourceLoader.getImage(img).getHeight(), anchor))
        {
            ResourceLoader.imageIndex[ResourceLoader.writeIndex] = ((short)img);
            ResourceLoader.posX[ResourceLoader.writeIndex] = ((short)x);
            ResourceLoader.posY[ResourceLoader.writeIndex] = ((short)y);
            ResourceLoader.srcX[ResourceLoader.writeIndex] = 0;
            ResourceLoader.srcY[ResourceLoader.writeIndex] = 0;
            ResourceLoader.srcWidth[ResourceLoader.writeIndex] = ((short)ResourceLoader.getImage(img).getWidth());
            ResourceLoader.srcHeight[ResourceLoader.writeIndex] = ((short)ResourceLoader.getImage(img).getHeight());
            ResourceLoader.anchor[ResourceLoader.writeIndex] = anchor;
            ResourceLoader.flipMethod[ResourceLoader.writeIndex] = flipMethod;
            ResourceLoader.priLevel[ResourceLoader.writeIndex] = (short)priLevel;
            ResourceLoader.drawType[ResourceLoader.writeIndex] = 5;
            pushIndex();
        }
    }

    /**
     * The caller picks the draw type, and the slot also gets the destination size and the arc
     * angles. Visibility is tested with the image's size, not with width and height.
     */
    public static void queueImageFull(byte drawType, int img, int x, int y, int width, int height, int startAngle, int arcAngle, int srcX, int srcY, int srcWidth, int srcHeight, int anchor, byte flipMethod, int priLevel)
    {
        if (ResourceLoader.isVisible(x, y, ResourceLoader.getImage(img).getWidth(), ResourceLoader.getImage(img).getHeight(), anchor))
        {
            ResourceLoader.drawType[ResourceLoader.writeIndex] = drawType;
            ResourceLoader.imageIndex[ResourceLoader.writeIndex] = ((short)img);
            ResourceLoader.posX[ResourceLoader.writeIndex] = ((short)x);
            ResourceLoader.posY[ResourceLoader.writeIndex] = ((short)y);
            ResourceLoader.width[ResourceLoader.writeIndex] = ((short)width);
            ResourceLoader.height[ResourceLoader.writeIndex] = ((short)height);
            ResourceLoader.startAngle[ResourceLoader.writeIndex] = ((short)startAngle);
            ResourceLoader.arcAngle[ResourceLoader.writeIndex] = ((short)arcAngle);
            ResourceLoader.srcX[ResourceLoader.writeIndex] = ((short)srcX);
            ResourceLoader.srcY[ResourceLoader.writeIndex] = ((short)srcY);
            ResourceLoader.srcWidth[ResourceLoader.writeIndex] = ((short)srcWidth);
            ResourceLoader.srcHeight[ResourceLoader.writeIndex] = ((short)srcHeight);
            ResourceLoader.anchor[ResourceLoader.writeIndex] = anchor;
            ResourceLoader.flipMethod[ResourceLoader.writeIndex] = flipMethod;
            ResourceLoader.priLevel[ResourceLoader.writeIndex] = (short)priLevel;
            pushIndex();
        }
    }

    /**
     * Fills the angle and color fields that drawSpriteFramesAlt relies on. width and height are
     * not written, so the slot keeps earlier values there.
     */
    public static void queueImageRotated(byte drawType, int img, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int startAngle, int arcAngle, int color, int anchor, byte flipMethod, int priLevel)
    {
        if (ResourceLoader.isVisible(x, y, ResourceLoader.getImage(img).getWidth(), ResourceLoader.getImage(img).getHeight(), anchor))
        {
            ResourceLoader.drawType[ResourceLoader.writeIndex] = drawType;
            ResourceLoader.imageIndex[ResourceLoader.writeIndex] = ((short)img);
            ResourceLoader.posX[ResourceLoader.writeIndex] = ((short)x);
            ResourceLoader.posY[ResourceLoader.writeIndex] = ((short)y);
            ResourceLoader.srcX[ResourceLoader.writeIndex] = ((short)srcX);
            ResourceLoader.srcY[ResourceLoader.writeIndex] = ((short)srcY);
            ResourceLoader.srcWidth[ResourceLoader.writeIndex] = ((short)srcWidth);
            ResourceLoader.srcHeight[ResourceLoader.writeIndex] = ((short)srcHeight);
            ResourceLoader.startAngle[ResourceLoader.writeIndex] = ((short)startAngle);
            ResourceLoader.arcAngle[ResourceLoader.writeIndex] = ((short)arcAngle);
            // color is narrowed to 16 bits here, unlike drawString and fillShape. 0xFF8000 is
            // stored as (short)0x8000 = -32768.
            ResourceLoader.color[ResourceLoader.writeIndex] = ((short)color);
            ResourceLoader.anchor[ResourceLoader.writeIndex] = anchor;
            ResourceLoader.flipMethod[ResourceLoader.writeIndex] = flipMethod;
            ResourceLoader.priLevel[ResourceLoader.writeIndex] = (short)priLevel;
            pushIndex();
        }
    }

    /**
     * Queues the whole image as its source, together with a destination size and arc angles, using
     * the caller's draw type.
     */
    public static void queueImageFrame(byte drawType, int img, int x, int y, int width, int height, int startAngle, int arcAngle, int anchor, byte flipMethod, int priLevel)
    {
        if (ResourceLoader.isVisible(x, y, ResourceLoader.getImage(img).getWidth(), ResourceLoader.getImage(img).getHeight(), anchor))
        {
            ResourceLoader.drawType[ResourceLoader.writeIndex] = drawType;
            ResourceLoader.imageIndex[ResourceLoader.writeIndex] = ((short)img);
            ResourceLoader.posX[ResourceLoader.writeIndex] = ((short)x);
            ResourceLoader.posY[ResourceLoader.writeIndex] = ((short)y);
            ResourceLoader.width[ResourceLoader.writeIndex] = ((short)width);
            ResourceLoader.height[ResourceLoader.writeIndex] = ((short)height);
            ResourceLoader.startAngle[ResourceLoader.writeIndex] = ((short)startAngle);
            ResourceLoader.arcAngle[ResourceLoader.writeIndex] = ((short)arcAngle);
            ResourceLoader.srcX[ResourceLoader.writeIndex] = 0;
            ResourceLoader.srcY[ResourceLoader.writeIndex] = 0;
            ResourceLoader.srcWidth[ResourceLoader.writeIndex] = ((short)ResourceLoader.getImage(img).getWidth());
            ResourceLoader.srcHeight[ResourceLoader.writeIndex] = ((short)ResourceLoader.getImage(img).getHeight());
            ResourceLoader.anchor[ResourceLoader.writeIndex] = anchor;
            ResourceLoader.flipMethod[ResourceLoader.writeIndex] = flipMethod;
            ResourceLoader.priLevel[ResourceLoader.writeIndex] = (short)priLevel;
            pushIndex();
        }
    }

    /**
     * Whole-image source like drawImage, plus angles and a color that is narrowed to 16 bits as in
     * queueImageRotated.
     */
    public static void queueImageOffset(byte drawType, int img, int x, int y, int startAngle, int arcAngle, int color, int anchor, byte flipMethod, int priLevel)
    {
        if (ResourceLoader.isVisible(x, y, ResourceLoader.getImage(img).getWidth(), ResourceLoader.getImage(img).getHeight(), anchor))
        {
            ResourceLoader.drawType[ResourceLoader.writeIndex] = drawType;
            ResourceLoader.imageIndex[ResourceLoader.writeIndex] = ((short)img);
            ResourceLoader.posX[ResourceLoader.writeIndex] = ((short)x);
            ResourceLoader.posY[ResourceLoader.writeIndex] = ((short)y);
            ResourceLoader.srcX[ResourceLoader.writeIndex] = 0;
            ResourceLoader.srcY[ResourceLoader.writeIndex] = 0;
            ResourceLoader.srcWidth[ResourceLoader.writeIndex] = ((short)ResourceLoader.getImage(img).getWidth());
            ResourceLoader.srcHeight[ResourceLoader.writeIndex] = ((short)ResourceLoader.getImage(img).getHeight());
            ResourceLoader.startAngle[ResourceLoader.writeIndex] = ((short)startAngle);
            ResourceLoader.arcAngle[ResourceLoader.writeIndex] = ((short)arcAngle);
            ResourceLoader.color[ResourceLoader.writeIndex] = ((short)color);
            ResourceLoader.anchor[ResourceLoader.writeIndex] = anchor;
            ResourceLoader.flipMethod[ResourceLoader.writeIndex] = flipMethod;
            ResourceLoader.priLevel[ResourceLoader.writeIndex] = (short)priLevel;
            pushIndex();
        }
    }

    /**
     * Every number and piece helper in this class ends here. The draw type is fixed at 5, and the
     * source size doubles as the size for the visibility test.
     */
    public static void drawRegion(int imgIndex, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int anchor, byte flipMethod, int priLevel)
    {
        // Pieces that fail isVisible are dropped without using a slot, so writeIndex and drawCount
        // do not move for them.
        if (ResourceLoader.isVisible(x, y, srcWidth, srcHeight, anchor))
        {
            ResourceLoader.imageIndex[ResourceLoader.writeIndex] = ((short)imgIndex);
            ResourceLoader.posX[ResourceLoader.writeIndex] = ((short)x);
            ResourceLoader.posY[ResourceLoader.writeIndex] = ((short)y);
            ResourceLoader.srcX[ResourceLoader.writeIndex] = ((short)srcX);
            ResourceLoader.srcY[ResourceLoader.writeIndex] = ((short)srcY);
            ResourceLoader.srcWidth[ResourceLoader.writeIndex] = ((short)srcWidth);
            ResourceLoader.srcHeight[ResourceLoader.writeIndex] = ((short)srcHeight);
            ResourceLoader.anchor[ResourceLoader.writeIndex] = anchor;
            ResourceLoader.flipMethod[ResourceLoader.writeIndex] = flipMethod;
            ResourceLoader.priLevel[ResourceLoader.writeIndex] = (short)priLevel;
            ResourceLoader.drawType[ResourceLoader.writeIndex] = 5;
            pushIndex();
        }
    }

    /**
     * Like queueImageFull, but the source rectangle comes from the first four ints of data,
     * narrowed to short.
     */
    public static void queueImageIntArray(byte drawType, int img, int x, int y, int width, int height, int startAngle, int arcAngle, int[] data, int anchor, byte flipMethod, int priLevel)
    {
        if (ResourceLoader.isVisible(x, y, ResourceLoader.getImage(img).getWidth(), ResourceLoader.getImage(img).getHeight(), anchor))
        {
            ResourceLoader.drawType[ResourceLoader.writeIndex] = drawType;
            ResourceLoader.imageIndex[ResourceLoader.writeIndex] = ((short)img);
            ResourceLoader.posX[ResourceLoader.writeIndex] = ((short)x);
            ResourceLoader.posY[ResourceLoader.writeIndex] = ((short)y);
            ResourceLoader.width[ResourceLoader.writeIndex] = ((short)width);
            ResourceLoader.height[ResourceLoader.writeIndex] = ((short)height);
            ResourceLoader.startAngle[ResourceLoader.writeIndex] = ((short)startAngle);
            ResourceLoader.arcAngle[ResourceLoader.writeIndex] = ((short)arcAngle);
            ResourceLoader.srcX[ResourceLoader.writeIndex] = ((short)data[0]);
            ResourceLoader.srcY[ResourceLoader.writeIndex] = ((short)data[1]);
            ResourceLoader.srcWidth[ResourceLoader.writeIndex] = ((short)data[2]);
            ResourceLoader.srcHeight[ResourceLoader.writeIndex] = ((short)data[3]);
            ResourceLoader.anchor[ResourceLoader.writeIndex] = anchor;
            ResourceLoader.flipMethod[ResourceLoader.writeIndex] = flipMethod;
            ResourceLoader.priLevel[ResourceLoader.writeIndex] = (short)priLevel;
            pushIndex();
        }
    }

    // records the filled slot in the draw order and advances the ring buffer
    public static void pushIndex()
    {
        // drawCount is only incremented here and never wrapped, so drawOrder must have room for
        // every command queued before drawCount is reset.
        ResourceLoader.drawOrder[ResourceLoader.drawCount++] = ResourceLoader.writeIndex;

        // Pre-increment, then compare: with capacity 4, writeIndex 3 becomes 4 and wraps to 0,
        // after which the next command overwrites slot 0.
        if (++ResourceLoader.writeIndex >= ResourceLoader.capacity)
        {
            ResourceLoader.writeIndex = 0;
        }
    }

    /**
     * Always queued, with no visibility test. color is kept as a full int. Fields this method does
     * not write, such as srcX or width, keep whatever an earlier command left in the slot.
     */
    public static void drawString(byte drawType, String text, int x, int y, int anchor, int color, int priLevel)
    {
        ResourceLoader.texts[ResourceLoader.writeIndex] = text;
        ResourceLoader.drawType[ResourceLoader.writeIndex] = drawType;
        ResourceLoader.posX[ResourceLoader.writeIndex] = ((short)x);
        ResourceLoader.posY[ResourceLoader.writeIndex] = ((short)y);
        ResourceLoader.anchor[ResourceLoader.writeIndex] = anchor;
        ResourceLoader.color[ResourceLoader.writeIndex] = color;
        ResourceLoader.priLevel[ResourceLoader.writeIndex] = (short)priLevel;
        pushIndex();
    }

    /**
     * Also queued without a visibility test. It adds a source rectangle to the text fields, and
     * color stays a full int.
     */
    public static void queueTextEx(byte drawType, String text, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int anchor, int color, int priLevel)
    {
        ResourceLoader.texts[ResourceLoader.writeIndex] = text;
        ResourceLoader.drawType[ResourceLoader.writeIndex] = drawType;
        ResourceLoader.posX[ResourceLoader.writeIndex] = ((short)x);
        ResourceLoader.posY[ResourceLoader.writeIndex] = ((short)y);
        ResourceLoader.anchor[ResourceLoader.writeIndex] = anchor;
        ResourceLoader.color[ResourceLoader.writeIndex] = color;
        ResourceLoader.priLevel[ResourceLoader.writeIndex] = (short)priLevel;
        ResourceLoader.srcX[ResourceLoader.writeIndex] = ((short)srcX);
        ResourceLoader.srcY[ResourceLoader.writeIndex] = ((short)srcY);
        ResourceLoader.srcWidth[ResourceLoader.writeIndex] = ((short)srcWidth);
        ResourceLoader.srcHeight[ResourceLoader.writeIndex] = ((short)srcHeight);
        pushIndex();
    }

    /**
     * Shape commands use no image. The fill flag and arc angles are written, and color is stored
     * unnarrowed.
     */
    public static void fillShape(byte drawType, int x, int y, int width, int height, int startAngle, int arcAngle, boolean isFill, int anchor, int color, int priLevel)
    {
        if (ResourceLoader.isVisible(x, y, width, height, anchor))
        {
            ResourceLoader.drawType[ResourceLoader.writeIndex] = drawType;
            ResourceLoader.posX[ResourceLoader.writeIndex] = ((short)x);
            ResourceLoader.posY[ResourceLoader.writeIndex] = ((short)y);
            ResourceLoader.width[ResourceLoader.writeIndex] = ((short)width);
            ResourceLoader.height[ResourceLoader.writeIndex] = ((short)height);
            ResourceLoader.startAngle[ResourceLoader.writeIndex] = ((short)startAngle);
            ResourceLoader.arcAngle[ResourceLoader.writeIndex] = ((short)arcAngle);
            ResourceLoader.filled[ResourceLoader.writeIndex] = isFill;
            ResourceLoader.anchor[ResourceLoader.writeIndex] = anchor;
            ResourceLoader.color[ResourceLoader.writeIndex] = color;
            ResourceLoader.priLevel[ResourceLoader.writeIndex] = (short)priLevel;
            pushIndex();
        }
    }

    /**
     * Writes no fill flag or angles, so those entries keep whatever the slot held from an earlier
     * command.
     */
    public static void queueBox(byte drawType, int x, int y, int width, int height, int anchor, int color, int priLevel)
    {
        if (ResourceLoader.isVisible(x, y, width, height, anchor))
        {
            ResourceLoader.drawType[ResourceLoader.writeIndex] = drawType;
            ResourceLoader.posX[ResourceLoader.writeIndex] = ((short)x);
            ResourceLoader.posY[ResourceLoader.writeIndex] = ((short)y);
            ResourceLoader.width[ResourceLoader.writeIndex] = ((short)width);
            ResourceLoader.height[ResourceLoader.writeIndex] = ((short)height);
            ResourceLoader.anchor[ResourceLoader.writeIndex] = anchor;
            ResourceLoader.color[ResourceLoader.writeIndex] = color;
            ResourceLoader.priLevel[ResourceLoader.writeIndex] = (short)priLevel;
            pushIndex();
        }
    }

    /**
     * Same as queueBox, but it also writes the fill flag.
     */
    public static void fillBox(byte drawType, int x, int y, int width, int height, boolean isFill, int anchor, int color, int priLevel)
    {
        if (ResourceLoader.isVisible(x, y, width, height, anchor))
        {
            ResourceLoader.drawType[ResourceLoader.writeIndex] = drawType;
            ResourceLoader.posX[ResourceLoader.writeIndex] = ((short)x);
            ResourceLoader.posY[ResourceLoader.writeIndex] = ((short)y);
            ResourceLoader.width[ResourceLoader.writeIndex] = ((short)width);
            ResourceLoader.height[ResourceLoader.writeIndex] = ((short)height);
            ResourceLoader.anchor[ResourceLoader.writeIndex] = anchor;
            ResourceLoader.color[ResourceLoader.writeIndex] = color;
            ResourceLoader.filled[ResourceLoader.writeIndex] = isFill;
            ResourceLoader.priLevel[ResourceLoader.writeIndex] = (short)priLevel;
            pushIndex();
        }
    }
// </editor-fold>
}
