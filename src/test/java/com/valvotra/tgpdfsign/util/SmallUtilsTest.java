/*
 * Covers small helpers. These are distinguished-name parsing and public-key extraction, a
 * temp-file manager that moves files aside and later restores or deletes them, and the SignInfo
 * rule that sets verify from the modify flag, signing date and certificate dates. The remaining
 * checks cover the defaults of enum lookups for unknown codes and the turning of a grey soft mask
 * into an alpha channel.
 */
package com.valvotra.tgpdfsign.util;

import static com.valvotra.tgpdfsign.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valvotra.tgpdfsign.enums.*;
import com.valvotra.tgpdfsign.error.VerifyResultCode;
import com.valvotra.tgpdfsign.sign.SignInfo;
import com.valvotra.tgpdfsign.sign.TempFileManager;

class SmallUtilsTest {

    @TempDir
    File dir;

    @Test
    void certificateHelpers() throws Exception {
        // An escaped comma does not split the name, and it stays in the value with its backslash.
        Map<String, String> dn = CertDnUtils.parseDnToMap("CN=Zhang\\, San,O=Valvotra,C=CN");
        assertEquals("Zhang\\, San", dn.get("CN"));
        assertEquals("Valvotra", dn.get("O"));
        assertEquals("Test", CertDnUtils.getCommonName("CN=Test,O=Org"));
        // The CN is found whatever its position. A DN without one gives an empty string, as does a
        // missing O below.
        assertEquals("Last", CertDnUtils.getCommonName("O=Org,CN=Last"));
        assertEquals("", CertDnUtils.getCommonName("O=Org"));
        assertEquals("Org", CertDnUtils.getOrganization("CN=a,OU=Unit,O=Org,C=CN"));
        assertEquals("", CertDnUtils.getOrganization("CN=a"));
        // An odd-length string gets one leading '0', and even lengths pass unchanged.
        assertEquals("0abc", CertDnUtils.makeEvenLength("abc"));
        assertEquals("ab", CertDnUtils.makeEvenLength("ab"));

        // Both key helpers must match the certificate's own key encoding for RSA. The BC helper
        // must also match for an SM2 EC key, which needs the BC provider.
        assertArrayEquals(CERT.getPublicKey().getEncoded(), CertPublicKeyUtils.getPublicKey2(CERT).getEncoded());
        assertArrayEquals(CERT.getPublicKey().getEncoded(), BcCertPublicKeyUtils.getPublicKey(CERT).getEncoded());
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC", "BC");
        gen.initialize(new ECGenParameterSpec("sm2p256v1"));
        X509Certificate sm2 = certificate(gen.generateKeyPair(), "CN=SM2 Signer", -1, 30);
        assertArrayEquals(sm2.getPublicKey().getEncoded(), BcCertPublicKeyUtils.getPublicKey(sm2).getEncoded());
    }

    @Test
    void tempFilesAreRenamedAndResumed() throws Exception {
        File file = write(dir, "doc.pdf", "first".getBytes());
        TempFileManager temps = new TempFileManager(file.getPath());
        // The returned path is a new file in the same folder, and the original path is left empty.
        File first = new File(temps.renameToTemp(file.getPath()));
        assertFalse(file.exists());
        assertEquals(dir, first.getParentFile());
        assertEquals("first", Files.readString(first.toPath()));
        write(dir, "doc.pdf", "second".getBytes());
        // A second version is moved aside as well. resume then puts back the newest one, "second",
        // and removes both temp copies.
        File second = new File(temps.renameToTemp(file.getPath()));
        temps.resume();
        assertEquals("second", Files.readString(file.toPath()));
        assertFalse(first.exists() || second.exists());

        File third = new File(temps.renameToTemp(file.getPath()));
        // After deleteTempFiles nothing remains to resume, so the original path stays empty.
        temps.deleteTempFiles();
        assertFalse(third.exists());
        temps.resume();
        assertFalse(file.exists());

        // the original's place is taken by a folder: the newest version stays where it is
        File taken = new File(dir, "taken");
        taken.mkdir();
        write(taken, "x", new byte[1]);
        // The manager's original path is a non-empty folder, so resume cannot put the file back
        // and leaves the temp copy readable.
        TempFileManager busy = new TempFileManager(taken.getPath());
        File kept = new File(busy.renameToTemp(write(dir, "new.pdf", "new".getBytes()).getPath()));
        busy.resume();
        assertEquals("new", Files.readString(kept.toPath()));

        File bare = new File("tgpdfsign-temp-test.pdf"); // a name in the working directory, no folder given
        String moved = null;
        // The file and its moved copy sit outside the temp folder, so they are deleted even when
        // an assertion fails.
        try {
            Files.writeString(bare.toPath(), "bare");
            moved = new TempFileManager(bare.getPath()).renameToTemp(bare.getPath());
            assertEquals("bare", Files.readString(new File(moved).toPath()));
        } finally {
            bare.delete();
            if (moved != null) {
                new File(moved).delete();
            }
        }
    }

    @Test
    void signInfoCertValidity() {
        SignInfo info = new SignInfo();
        info.setModify(1); // 1: not modified
        info.setSignDate("2024-06-01 12:00:00");
        // verify is 1 only while modify is 1 and the signing date falls within the certificate's
        // dates. A start 4 s after signing still passes, while 6 s after fails.
        info.checkCertValidity("2024-01-01 00:00:00", "2025-01-01 00:00:00");
        assertEquals(1, info.getVerify());
        info.checkCertValidity("2024-06-01 12:00:04", "2025-01-01 00:00:00"); // 5 s of leeway
        assertEquals(1, info.getVerify());
        info.checkCertValidity("2024-06-01 12:00:06", "2025-01-01 00:00:00");
        assertEquals(0, info.getVerify());
        // An end one second before the signing date fails.
        info.checkCertValidity("2023-01-01 00:00:00", "2024-06-01 11:59:59");
        assertEquals(0, info.getVerify());
        // Empty dates skip the date check, so verify follows modify alone.
        info.checkCertValidity("", "");
        assertEquals(1, info.getVerify());
        info.setModify(0);
        info.checkCertValidity("2024-01-01 00:00:00", "2025-01-01 00:00:00");
        // A modified document fails even when the dates are valid.
        assertEquals(0, info.getVerify());
    }

    @Test
    void codesAndLookups() {
        assertEquals("文档自签名以后已被修改", VerifyResultCode.getMsg(610011));
        assertEquals("操作成功", VerifyResultCode.getMsg(0));
        // An unknown code such as 42 gets the SYSTEM_ERROR message.
        assertEquals(VerifyResultCode.SYSTEM_ERROR.message(), VerifyResultCode.getMsg(42));
        // In each pair, the second assertion shows the constant returned for the unknown code 9.
        assertEquals(CoordinateType.Percentage, CoordinateType.getType(2));
        assertEquals(CoordinateType.Coordinate, CoordinateType.getType(9));
        assertEquals(DescriptionType.IMAGE, DescriptionType.getType(2));
        assertEquals(DescriptionType.TEXT, DescriptionType.getType(9));
        assertEquals(EdgeAdjustEnum.BOTTOM, EdgeAdjustEnum.getAdjustEnum(3));
        assertEquals(EdgeAdjustEnum.NONE, EdgeAdjustEnum.getAdjustEnum(9));
        assertEquals(EdgePosXAdjustType.ADJUST, EdgePosXAdjustType.getType(2));
        assertEquals(EdgePosXAdjustType.NONE, EdgePosXAdjustType.getType(9));
        assertEquals(OriginPageType.TopLeftCorner, OriginPageType.getType(2));
        assertEquals(OriginPageType.LeftBottomCorner, OriginPageType.getType(9));
        assertEquals(OriginSignType.TopLeftCorner, OriginSignType.getType(2));
        assertEquals(OriginSignType.CentralPoint, OriginSignType.getType(9));
        assertEquals(PosType.KEYWORD, PosType.getType(2));
        assertEquals(PosType.COORDINATE, PosType.getType(9));
        // "sm3" in lowercase still finds SM3, and an unsupported name such as MD5 falls back to
        // SHA256.
        assertEquals(TimestampDigestAlgorithms.SM3, TimestampDigestAlgorithms.getDigest("sm3"));
        assertEquals(TimestampDigestAlgorithms.SHA1, TimestampDigestAlgorithms.getDigest("SHA-1"));
        assertEquals(TimestampDigestAlgorithms.SHA256, TimestampDigestAlgorithms.getDigest("MD5"));
        assertEquals(270, EdgeAdjustEnum.rotateAdjust(2, true, 0));
        assertEquals(90, EdgeAdjustEnum.rotateAdjust(3, false, 180));
        assertEquals(0, EdgeAdjustEnum.rotateAdjust(2, false, 0));
        assertEquals(180, EdgeAdjustEnum.rotateAdjust(1, true, 180));
    }

    @Test
    void softMaskBecomesAlpha() {
        BufferedImage base = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB);
        BufferedImage mask = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB); // grey, as the reader decodes it
        for (int x = 0; x < 3; x++) {
            base.setRGB(x, 0, 0x336699);
            // The mask's grey level becomes each pixel's alpha while the colour is kept: 0 gives
            // 0x00, 0x80 gives 0x80 and white gives 0xFF.
            mask.setRGB(x, 0, new int[] {0, 0x808080, 0xFFFFFF}[x]);
        }
        assertFalse(ImageRenderListener.hasAlpha2(base));
        BufferedImage masked = ImageRenderListener.applySoftMask(base, mask);
        assertTrue(ImageRenderListener.hasAlpha2(masked));
        assertArrayEquals(new int[] {0x00336699, 0x80336699, 0xFF336699}, masked.getRGB(0, 0, 3, 1, null, 0, 3));

        BufferedImage half = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        half.setRGB(0, 0, 0x80336699);
        BufferedImage full = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        full.setRGB(0, 0, 0xFFFFFF);
        // An image that already has half alpha keeps 0x80 under a white mask.
        assertEquals(0x80336699, ImageRenderListener.applySoftMask(half, full).getRGB(0, 0));
    }
}
