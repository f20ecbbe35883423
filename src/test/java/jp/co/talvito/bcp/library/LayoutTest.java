/*
 * Exercises BCPControl's layout loading and label issuing against the printer object that
 * PrinterTest provides. Each test loads the example .lfm, fills objects by number or by name,
 * issues, and compares the command frames the printer received. The layout and systemPath helpers
 * write edited temporary copies of the example layout or of PRT11.ini, so each case differs from
 * the shipped files by a few text replacements. Refused calls are checked by the code left in
 * result.
 */
package jp.co.talvito.bcp.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvitro.sussmileandroid.PrinterHost;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.jalvitro.sussmileandroid.PrinterHost;
import org.junit.Test;

public class LayoutTest extends PrinterTest {
    /**
     * The path is resolved against the working directory, so the tests must run from a directory
     * that contains examples/.
     */
    static final String LABEL = new File("examples/label.lfm").getAbsolutePath();

    /** A copy of the example layout with each pair of texts replaced. */
    static String layout(String... replacements) throws Exception {
        // The layout is read and written back in Shift_JIS, so the Japanese text in it comes
        // through the replacements unchanged.
        Charset sjis = Charset.forName("Shift_JIS");
        String text = new String(Files.readAllBytes(new File(LABEL).toPath()), sjis);
        // Arguments come in pairs, target then replacement, and replace changes every occurrence;
        // an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < replacements.length; i += 2) text = text.replace(replacements[i], replacements[i + 1]);
        File file = File.createTempFile("layout", ".lfm");
        Files.write(file.toPath(), text.getBytes(sjis));
        return file.getPath();
    }

    /** A copy of the library's data files with each pair of texts replaced in the printer's settings. */
    static String systemPath(String... replacements) throws Exception {
        File dir = Files.createTempDirectory("bcp").toFile();
        // Every data file is copied so that the temporary directory can serve as a whole system
        // path; only PRT11.ini is edited afterwards.
        for (File file : new File(PrinterHost.SYSTEM_PATH).listFiles()) Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        File prt = new File(dir, "PRT11.ini");
        String text = new String(Files.readAllBytes(prt.toPath()));
        for (int i = 0; i < replacements.length; i += 2) text = text.replace(replacements[i], replacements[i + 1]);
        Files.write(prt.toPath(), text.getBytes());
        return dir.getPath();
    }

    /** Issues one label and returns what the printer received for it. */
    List<String> issueOne() {
        // Frames already received are counted first, so only those sent by this Issue are
        // returned: 12 earlier frames and 5 new ones give subList(12, 17).
        int before = printer.frames().size();
        assertTrue(control.Issue(1, 0, status, result));
        List<String> frames = printer.frames();
        return frames.subList(before, frames.size());
    }

    @Test
    public void issuePrintsTheLayoutWithItsData() throws Exception {
        openTcp(2);
        assertTrue(control.LoadLfmFile(LABEL, result));
        assertTrue(control.SetObjectData(1, "ボルト M6", result));
        assertTrue(control.SetObjectDataEx("CODE", "A-1001", result));
        assertTrue(control.Issue(2, 0, status, result));
        assertEquals("4020000", status.getStringValue());
        assertEquals(0x800A044EL, result.getLongValue());
        assertEquals(2, printer.printed());
        // Object 1's data goes out as RC000 and CODE, object 2 in the layout, as RC001, after the
        // PC field formats; the XS frame carries the copy count 0002.
        assertEquals(Arrays.asList("WS", "C", "D0330,0480,0300", "AX;+000,+000,+00", "AY;+00,1", "AY;+00,0", "C",
                "PC000;0020,0048,1,1,A,+00,00,B,J0000,+0000000000,P1", "PC001;0020,0188,1,1,A,+00,00,B,J0000,+0000000000,P1",
                "RC000;ボルト M6", "RC001;A-1001", "XS;I,0002,0001C3001"), printer.frames());
    }

    @Test
    public void settingsChangeWhatTheNextIssueSends() throws Exception {
        openTcp(2);
        assertTrue(control.LoadLfmFile(LABEL, result));
        // Issuing once first means the checked issue shows only what the changes resend, not the
        // whole setup again.
        assertTrue(control.Issue(1, 0, status, result));
        assertTrue(control.ChangePosition(0, 50, result));
        assertTrue(control.ChangeHeadVoltage(1, 5, result));
        assertTrue(control.ChangeIssueMode(4, 1, result));
        assertTrue(control.ChangeIssueMode(2, 3, result)); // printer 11: the speed's place sets the head
        // ChangePosition(0, 50) shows as +050 in AX and ChangeHeadVoltage(1, 5) as +05 in the
        // first AY; the mode changes add the trailing 3 to both AY frames and turn 3001 into 3011
        // in XS.
        assertEquals(Arrays.asList("WS", "AX;+050,+000,+00", "AY;+05,1,3", "AY;+00,0,3", "XS;I,0001,0001C3011"), issueOne());

        assertFalse(control.ChangePosition(1, 10, result)); // no cutter
        assertEquals(0x800A07D0L, result.getLongValue());
        // Both 501 here and 11 for the voltage below are refused with the same range code.
        assertFalse(control.ChangePosition(0, 501, result));
        assertEquals(0x800A0835L, result.getLongValue());
        assertFalse(control.ChangeHeadVoltage(0, 1, result)); // printer 11 sets no ribbon voltage
        assertEquals(0x800A07D0L, result.getLongValue());
        assertFalse(control.ChangeHeadVoltage(1, 11, result));
        assertEquals(0x800A0835L, result.getLongValue());
        assertFalse(control.ChangeIssueMode(0, 5, result)); // no such sensor
        assertEquals(0x800A0835L, result.getLongValue());
        assertFalse(control.ChangeIssueMode(5, 0, result));
        assertEquals(0x800A0834L, result.getLongValue());
        // Refused changes leave nothing to resend, so this issue carries only WS and an XS that
        // still shows the earlier mode.
        assertEquals(Arrays.asList("WS", "XS;I,0001,0001C3011"), issueOne());
    }

    @Test
    public void feedMovesToTheNextLabel() throws Exception {
        openTcp(2);
        assertTrue(control.LoadLfmFile(LABEL, result));
        // Feed sends the layout's size and position commands and then T10C30, without the C frames
        // or field data that Issue sends.
        assertTrue(control.Feed(0, status, result));
        assertEquals(Arrays.asList("WS", "D0330,0480,0300", "AX;+000,+000,+00", "T10C30"), printer.frames());
        assertFalse(control.Feed(2, status, result));
        assertEquals(0x800A0834L, result.getLongValue());
    }

    @Test
    public void retryIssueFinishesOnceThePaperIsIn() throws Exception {
        openTcp(2);
        assertTrue(control.LoadLfmFile(LABEL, result));
        // Nothing has stopped yet, so there is no issue to retry and RetryIssue is refused.
        assertFalse(control.RetryIssue(status, result));
        assertEquals(0x800A07D3L, result.getLongValue());

        // With paper for one label, the two-label issue stops partway; the retry state then holds
        // and ReadStatus is refused until the retry.
        printer.setPaper(1);
        assertFalse(control.Issue(2, 0, status, result));
        assertEquals("1320001", status.getStringValue());
        assertTrue(control.IsIssueRetryError());
        assertFalse(control.ReadStatus(status, result));
        assertEquals(0x800A07D4L, result.getLongValue());

        printer.setPaper(10);
        // The retry clears the retry state, and the printer's count then matches the two labels
        // requested.
        assertTrue(control.RetryIssue(status, result));
        assertFalse(control.IsIssueRetryError());
        assertEquals(2, printer.printed());
    }

    @Test
    public void printModeSwitchesAndIsReadBack() throws Exception {
        openTcp(2);
        // 0x30 puts the printer in LABEL mode, which GetPrinterMode reads back; 0x10 is refused.
        assertTrue(control.SetPrintMode(0x30, result));
        assertEquals("LABEL", printer.mode());
        assertTrue(control.GetPrinterMode(300, status, result));
        assertEquals("LABEL", status.getStringValue());
        assertFalse(control.SetPrintMode(0x10, result));
        assertEquals(0x800A0834L, result.getLongValue());
    }

    @Test
    public void layoutFilesAreCheckedAsTheyLoad() throws Exception {
        // With no layout loaded, setting data fails with its own code, the same one checked again
        // at the end after a failed load.
        assertFalse(control.SetObjectData(1, "x", result));
        assertEquals(0x800A0518L, result.getLongValue());
        // Each row pairs the expected code with a layout path; codes are compared through
        // Long.toHexString, which gives lowercase with no leading zeros.
        String[][] refused = {
                {"800a0514", new File("examples/none.lfm").getAbsolutePath()},
                {"800a04b0", layout("Printer=PRT11", "Printer=PRT12")},  // not in the printer list
                {"800a0516", layout("FeedAdj=0", "FeedAdj=501")},        // past the printer's range
                {"800a0516", layout("1=0,ITEM", "1=7,ITEM")},            // a polygon: not supported
        };
        for (String[] r : refused) {
            assertFalse(r[1], control.LoadLfmFile(r[1], result));
            assertEquals(r[1], r[0], Long.toHexString(result.getLongValue()));
        }
        // With printer 11 set in use, the PRT12 layout now fails with a different code than in the
        // table above.
        control.setUsePrinter(11);
        assertFalse(control.LoadLfmFile(layout("Printer=PRT11", "Printer=PRT12"), result));
        assertEquals(0x800A0515L, result.getLongValue());
        assertTrue(control.LoadLfmFile(layout("LabelFormSize=480,300", "LabelFormSize="), result)); // no form size: width 0

        // Each new line is put just before a section header, so it ends the section above it;
        // NoOfObjects is raised to 3 to count the added object.
        assertTrue(control.LoadLfmFile(layout("NoOfObjects=2", "NoOfObjects=3", "[Extention]", "3=20,RFID,20,20,460,120,0,0\n[Extention]",
                "[PREXTENTION]", "3=0,1,0,24,0\n[PREXTENTION]", "[Sample]", "3=0,0,0,0,0,0,0,0,1,AB\n[Sample]",
                "2=CODE", "2=CODE\n3=0,0,0,1234"), result)); // an RFID tag with a short access password

        assertTrue(control.LoadLfmFile(layout("NoOfObjects=2", "NoOfObjects=3", "[Extention]", "3=6,LOGO,300,20,460,120,0,0\n[Extention]",
                "[PREXTENTION]", "3=logo.bmp,0\n[PREXTENTION]"), result));
        // LOGO's data names a file, so a name that doesn't exist is refused.
        assertFalse(control.SetObjectDataEx("LOGO", "none.bmp", result));
        assertEquals(0x800A051AL, result.getLongValue());
        assertFalse(control.SetObjectDataEx("NONE", "x", result));
        assertEquals(0x800A0517L, result.getLongValue());
        // Objects are numbered from 1 to NoOfObjects: 4 is past the three loaded and gives the
        // same code as an unknown name, while 0 gives a range code.
        assertFalse(control.SetObjectData(4, "x", result));
        assertEquals(0x800A0517L, result.getLongValue());
        assertFalse(control.SetObjectData(0, "x", result));
        assertEquals(0x800A0834L, result.getLongValue());

        // A failed load discards the layout loaded before it, so setting data fails as if nothing
        // had been loaded.
        assertFalse(control.LoadLfmFile(refused[0][1], result)); // a failed load leaves no layout behind
        assertFalse(control.SetObjectData(1, "x", result));
        assertEquals(0x800A0518L, result.getLongValue());
    }

    @Test
    public void aPrinterWithoutFontEntriesStillIssues() throws Exception {
        File dir = Files.createTempDirectory("bcp").toFile();
        for (File f : new File(PrinterHost.SYSTEM_PATH).listFiles()) Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        Path ini = new File(dir, "PRT11.ini").toPath();
        // ISO_8859_1 maps each byte to one char and back, so the rest of the file keeps its exact
        // bytes while only the first KIND=1 becomes KIND=0.
        Files.write(ini, new String(Files.readAllBytes(ini), StandardCharsets.ISO_8859_1).replaceFirst("KIND=1", "KIND=0").getBytes(StandardCharsets.ISO_8859_1));
        control.setSystemPath(dir.getPath());
        openTcp(2);
        assertTrue(control.LoadLfmFile(LABEL, result));
        assertTrue(control.Issue(1, 0, status, result));
    }

    @Test
    public void barcodeDataGetsItsCheckDigit() {
        StringRef data = new StringRef("");
        // Weights 1 and 3 alternate from the left: 4+0+2+4+6+8 = 24 and 3×(9+1+3+5+7+9) = 102, 126
        // in all, so the check digit is 10 − 6 = 4.
        assertTrue(control.CreateBarcodeData("B", "1", "490123456789", data)); // JAN13, modulus 10
        assertEquals("4901234567894", data.getStringValue());
        // A, B and C count 10, 11 and 12, summing to 33; 33 mod 43 is 33, the value of X.
        assertTrue(control.CreateBarcodeData("S", "4", "ABC", data));          // CODE39, modulus 43
        assertEquals("ABCX", data.getStringValue());
        // A refused call leaves data empty, not holding the previous result.
        assertFalse(control.CreateBarcodeData("B", "1", "49012345678", data)); // a digit short
        assertEquals("", data.getStringValue());
        assertTrue(control.CreateBarcodeData("S", "0", "ABC", data));          // CODE39, no check digit
        assertEquals("ABC", data.getStringValue());
        assertFalse(control.CreateBarcodeData("S", "4", "A*B", data));         // '*' has no modulus 43 value
        assertEquals("", data.getStringValue());
    }

    @Test
    public void aShortNumberGetsZerosBeforeItsDecimals() throws Exception {
        openTcp(2);
        // The edited extension line makes object 1 a number field, so "5" prints as 0.05, with
        // zeros filled in before its last two digits.
        assertTrue(control.LoadLfmFile(layout("1=20,0,0,0,0,0,0,0,0,0,0,0", "1=20,0,0,0,0,0,0,0,0,0,0,1,1,0,0,0,0,1,2"), result));
        assertTrue(control.SetObjectData(1, "5", result));
        assertTrue(issueOne().contains("RC000;0.05"));
        assertTrue(control.SetObjectData(1, "\r\n5", result)); // nothing before the line break
        assertTrue(issueOne().contains("RC000;0.00"));
    }

    @Test
    public void iniKeysAreReadAndWrittenByTheirWholeName() throws Exception {
        File ini = File.createTempFile("keys", ".ini");
        // KEY10 comes first and begins with KEY, so a lookup by prefix would hit it; only the
        // KEY=1 line may change.
        Files.write(ini.toPath(), Arrays.asList("[A]", "; note", "KEY10=x", "KEY=1"));
        Generate generate = new Generate();
        assertTrue(generate.WritePrivateProfileString("A", "KEY", "2", ini.getPath()));
        assertEquals("x", generate.GetPrivateProfileString("A", "KEY10", "", ini.getPath()));
        assertEquals("2", generate.GetPrivateProfileString("A", "KEY", "", ini.getPath()));
    }

    @Test
    public void aLabelLongerThan9999KeepsEachCommandWhole() throws Exception {
        openTcp(2);
        // The D frame's first value is the paper height plus 30 in both tests, 300 giving 0330 and
        // 10000 giving 10030, and the positions keep all five digits.
        assertTrue(control.LoadLfmFile(layout("PaperSize=480,300", "PaperSize=480,10000",
                "1=0,ITEM,20,20,460,120,0,0", "1=5,ITEM,20,10000,460,10100,0,0", "1=20,0,0,0,0,0,0,0,0,0,0,0", "1=S,0,02,05,02,05,02,0,0100,0,0,0",
                "2=0,CODE,20,160,460,260,0,0", "2=5,CODE,20,10200,460,10300,0,0", "2=20,0,0,0,0,0,0,0,0,0,0,0", "2=@,0,03,0,0,0,0,0,0100,0,0,0"), result));
        assertTrue(control.SetObjectDataEx("CODE", "4901234", result));
        assertEquals(Arrays.asList("WS", "C", "D10030,0480,10000", "AX;+000,+000,+00", "AY;+00,1", "AY;+00,0", "C",
                "XB00;0020,10000,3,1,02,02,05,05,02,0,0100,+0000000000,0,00",
                "XB01;0020,10200,5,1,03,0,0100,+0000000000,000,0,00", "RB00;ITEM",
                "XB01;0020,10200,0,3,03,0,0100,+0000000000,000,0,00", "RB01;0",
                "XB01;0020,10200,0,1,03,0,0100,+0000000000,000,0,00", "RB01;4901234", "XS;I,0001,0001C3001"), issueOne());
    }

    @Test
    public void barcodeDataIsEditedBeforeItIsSent() throws Exception {
        openTcp(2);
        String object = "2=0,CODE,20,160,460,260,0,0", barcode = "2=5,CODE,20,160,460,260,0,0", extention = "2=20,0,0,0,0,0,0,0,0,0,0,0";
        assertTrue(control.LoadLfmFile(layout(object, barcode, extention, "2=U,0,03,0,0,0,0,0,0100,0,0,1"), result));
        assertTrue(control.SetObjectDataEx("CODE", "12-34", result)); // no check digit over a dash: sent as it is
        assertTrue(issueOne().contains("RB00;a12-34a"));

        // PRINTER=PRT11 is replaced by itself plus WPC_SpaceCut and a new [BARCODE] section; the
        // digit appended to BAREDIT is the only difference between the two system paths.
        String edit = "PRINTER=PRT11\nWPC_SpaceCut=1\n[BARCODE]\nBARMODE=1\nBARFILL=1\nCHECKBAR=@\nBAREDIT=";
        String any = layout(object, barcode, extention, "2=@,0,03,0,0,0,0,0,0100,0,0,0");
        control.setSystemPath(systemPath("PRINTER=PRT11", edit + "1")); // spaces cut, then 12 digits at a fixed length
        assertTrue(control.LoadLfmFile(any, result));
        assertTrue(control.SetObjectDataEx("CODE", " 490123456789 ", result));
        assertTrue(issueOne().contains("RB00;490123456789"));
        control.setSystemPath(systemPath("PRINTER=PRT11", edit + "0"));                 // zeros up to 12 digits
        assertTrue(control.LoadLfmFile(any, result));
        assertTrue(control.SetObjectDataEx("CODE", "123", result));
        assertTrue(issueOne().contains("RB00;123000000000"));
    }
}
