/*
 * Tests the media validator from MediaValidationContext and the property validators it is built
 * from. The batch test runs real sample files and checks the order of listener calls and the
 * faults gathered. The other tests feed hand-built PVMediaInfo objects from media() to validate
 * single media, legacy detection and each validator kind. The listener records every call as a
 * line in told, so the expected strings encode the file name, the skipped flag and the message.
 */
package com.dorlera.mediaplayer.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlera.mediaplayer.mediaInfo.MediaProperty;
import com.dorlera.mediaplayer.mediaInfo.MediaStream;
import com.dorlera.mediaplayer.mediaInfo.PVMediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MediaValidationTest {
    /**
     * Holds the sample files, and is itself passed as input to check that a directory is skipped.
     */
    private static final File MEDIA = new File("src/test/resources/media");

    @Rule
    public final TemporaryFolder temporary = new TemporaryFolder();

    private final MediaValidator validator = MediaValidationContext.getContext().getMediaValidator();
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test.
     */
    private final List<String> told = new ArrayList<String>();
    /**
     * Only file names are recorded, so the expected lines do not depend on where the project
     * lives, and a null uri at the end is written as "end null".
     */
    private final MediaValidationListener listener = new MediaValidationListener() {
        public void beginProcessing(String uri) {
            told.add("begin " + new File(uri).getName());
        }

        public void endProcessing(String uri, List<MediaValidationFault> faults, boolean skipped, String message) {
            told.add("end " + (uri == null ? null : new File(uri).getName()) + (skipped ? " skipped " : " ") + message);
        }
    };

    @Test
    public void validatesABatchOfFilesWithTheSpringConfiguredValidator() throws Exception {
        // A newly created empty file has no readable format, so it is skipped with one fault.
        File unreadable = temporary.newFile("empty.mp4");
        List<MediaValidationFault> faults = validator.validate(Arrays.asList(new File(MEDIA, "video.mp4"),
            new File(MEDIA, "video.avi"), new File(MEDIA, "audio.wav"), MEDIA, unreadable), "", listener);

        // Traced: video.avi gives one error, the directory is skipped with a message and no count,
        // and the empty file is skipped with one error.
        assertEquals(Arrays.asList("begin video.mp4", "end video.mp4 OK", "begin video.avi", "end video.avi errors=1",
            "begin audio.wav", "end audio.wav OK", "begin media", "end media skipped Invalid File...SKIPPED",
            "begin empty.mp4", "end empty.mp4 skipped errors=1"), told);
        // One fault each from video.avi and empty.mp4, in input order; the directory adds none.
        assertEquals(2, faults.size());
        assertEquals("The container format 'avi' is not supported.", faults.get(0).getDescription());
        assertEquals(Severity.ERROR_COMPATIBILITY, faults.get(0).getSeverity());
        assertEquals("No validators exist for format ''. Assume playback with Legacy Media Player",
            faults.get(1).getDescription());
        assertEquals(Severity.ERROR_COMPATIBILITY, faults.get(1).getSeverity());
    }

    @Test
    public void countsTheWarningsAndErrorsOfOpenedMedia() {
        // This overload validates one already-opened media under the given uri, so the listener
        // hears only the end call.
        List<MediaValidationFault> faults = validator.validate(media("GENERAL FORMAT", "MPEG-4",
            "VIDEO FORMAT", "HEVC", "VIDEO FRAME_RATE", "60.000"), listener, "clip.mp4");

        assertEquals(Arrays.asList("end clip.mp4 warnings=1, errors=1"), told);
        // Constraint messages use the property's display name ('Format', 'FrameRate'), while
        // not-found messages use the enum name ('DURATION').
        assertEquals("The VIDEO property 'Format' had value 'HEVC' but must be 'AVC'", faults.get(0).getDescription());
        assertEquals(Severity.ERROR_CONSTRAINT, faults.get(0).getSeverity());
        assertEquals("The VIDEO property 'FrameRate' had value '60.000' but is recommended to be between '23.976' and '30'",
            faults.get(1).getDescription());
        assertEquals(Severity.WARNING, faults.get(1).getSeverity());
        assertFalse(faults.get(1).isError());

        // An MPEG-4 file without video passes, because empty video properties are not checked
        // there; null listener and uri are accepted.
        assertTrue("MPEG-4 without video", validator.validate(media("GENERAL FORMAT", "MPEG-4"), null, null).isEmpty());
        assertEquals("The GENERAL property 'DURATION' could not be found",
            validator.validate(media("GENERAL FORMAT", "Wave"), null, null).get(0).getDescription());
    }

    @Test
    public void unknownAndUnreadableFormatsAreSkipped() {
        // A format with no validators at all yields a compatibility error and marks the file
        // skipped.
        List<MediaValidationFault> faults = validator.validate(media("GENERAL FORMAT", "Matroska"), listener, "a.mkv");
        assertEquals(Severity.ERROR_COMPATIBILITY, faults.get(0).getSeverity());
        assertEquals("end a.mkv skipped errors=1", told.get(0));

        // With no properties at all get returns null, and the uri is appended to the message
        // without a space.
        faults = validator.validate(media(), listener, "b.mkv");
        assertEquals("Unable to process fileb.mkv", faults.get(0).getDescription());
        assertEquals(Severity.ERROR_COMPATIBILITY, faults.get(0).getSeverity());
        assertEquals("end b.mkv skipped errors=1", told.get(1));
    }

    @Test
    public void knowsLegacyMediaAndPlatforms() {
        assertTrue(validator.isLegacyMedia(media("GENERAL FORMAT", "Windows Media")));
        assertFalse(validator.isLegacyMedia(media("GENERAL FORMAT", "MPEG-4")));
        assertFalse(MediaValidationContext.getContext().isLegacyPlatform());
    }

    @Test
    public void scalarAndVectoredValidatorsMatchExactlyOrByPrefixAtTheirSeverity() {
        PVMediaInfo media = media("VIDEO FORMAT", "avc1");
        // "avc1" passes a prefix match on "AVC", so the comparison ignores case; the next
        // validator, without a MatchType, rejects it.
        assertTrue(new ScalarPropertyValidator(MediaStream.VIDEO, MediaProperty.FORMAT, Severity.WARNING,
            MatchType.STARTS_WITH, "AVC").validate(media).isEmpty());
        MediaValidationFault fault = new ScalarPropertyValidator(MediaStream.VIDEO, MediaProperty.FORMAT,
            Severity.WARNING, "AVC").validate(media).get(0);
        assertEquals("The VIDEO property 'Format' had value 'avc1' but a value of 'AVC' is recommended", fault.getDescription());
        assertEquals(Severity.WARNING, fault.getSeverity());

        // "AVC1" matches "avc1" with an exact, case-ignoring comparison; without a severity the
        // wording is "must be", while WARNING turns it into "is recommended to be".
        assertTrue(new VectoredPropertyValidator(MediaStream.VIDEO, MediaProperty.FORMAT, "HEVC", "AVC1")
            .validate(media).isEmpty());
        assertEquals("The VIDEO property 'Format' had value 'avc1' but must be one of ['HEVC', 'VP9']",
            new VectoredPropertyValidator(MediaStream.VIDEO, MediaProperty.FORMAT, "HEVC", "VP9")
                .validate(media).get(0).getDescription());
        assertEquals("The VIDEO property 'Format' had value 'avc1' but is recommended to be one of ['AV']",
            new VectoredPropertyValidator(MediaStream.VIDEO, MediaProperty.FORMAT, Severity.WARNING, MatchType.EXACT, "AV")
                .validate(media).get(0).getDescription());
        assertTrue(new VectoredPropertyValidator(MediaStream.VIDEO, MediaProperty.FORMAT, Severity.WARNING,
            MatchType.STARTS_WITH, "AV").validate(media).isEmpty());
    }

    @Test
    public void rangeValidatorIncludesItsBoundsAndNeedsTheProperty() {
        // Bounds are compared as numbers and include both ends: "24.000" and "30" pass, while
        // "30.01" fails.
        RangePropertyValidator range = new RangePropertyValidator(MediaStream.VIDEO, MediaProperty.FRAME_RATE, "24", "30");
        assertTrue(range.validate(media("VIDEO FRAME_RATE", "24.000")).isEmpty());
        assertTrue(range.validate(media("VIDEO FRAME_RATE", "30")).isEmpty());
        MediaValidationFault fault = range.validate(media("VIDEO FRAME_RATE", "30.01")).get(0);
        assertEquals("The VIDEO property 'FrameRate' had value '30.01' but must be between '24' and '30'", fault.getDescription());
        assertEquals(Severity.ERROR_CONSTRAINT, fault.getSeverity());

        // A missing property is a compatibility error rather than a constraint error.
        fault = range.validate(media()).get(0);
        assertEquals("The VIDEO property 'FRAME_RATE' could not be found", fault.getDescription());
        assertEquals(Severity.ERROR_COMPATIBILITY, fault.getSeverity());
    }

    @Test
    public void conditionalValidatorChoosesItsBranchByTheFilter() {
        // On this avi media, met yields one fault (no duration) and notMet yields the
        // unsupported-container fault, so fault counts and messages reveal which branch ran.
        MediaPropertyValidator met = new RequiredPropertyValidator(MediaStream.GENERAL, MediaProperty.DURATION);
        MediaPropertyValidator notMet = new UnsupportedFormatPropertyValidator();
        PVMediaInfo avi = media("GENERAL FORMAT", "AVI", "VIDEO FORMAT", "xvid");

        // "xvid" meets the filter "XVID" regardless of case, so the met branch runs.
        assertEquals("met", 1, new ConditionalPropertyValidator(MediaStream.VIDEO, MediaProperty.FORMAT, met, notMet, "XVID")
            .validate(avi).size());
        assertEquals("not met", "The container format 'avi' is not supported.", new ConditionalPropertyValidator(
            MediaStream.VIDEO, MediaProperty.FORMAT, met, notMet, "AVC").validate(avi).get(0).getDescription());
        assertEquals("any value meets a null filter", 1,
            new ConditionalPropertyValidator(MediaStream.VIDEO, MediaProperty.FORMAT, met, null).validate(avi).size());
        // The missing duration reads as "" here, which counts as absent, and with notMet null no
        // fault results.
        assertTrue("an absent value does not", new ConditionalPropertyValidator(MediaStream.GENERAL, MediaProperty.DURATION,
            met, null).validate(avi).isEmpty());
        // The composite adds up every child's faults: 1 + 1 + 0.
        assertEquals("a composite gathers all faults", 2,
            new CompositeMediaPropertyValidator(met, notMet, new NullValidator()).validate(avi).size());
    }

    /** Media whose properties are given as pairs of "STREAM PROPERTY" and value. */
    private static PVMediaInfo media(final String... properties) {
        final Map<String, String> values = new HashMap<String, String>();
        // Arguments are taken two at a time; an odd count makes properties[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < properties.length; i += 2) {
            values.put(properties[i], properties[i + 1]);
        }
        return new PVMediaInfo() {
            public String get(MediaStream stream, MediaProperty property) {
                // The key is the stream's string form, a space, and the property's enum name, as
                // in "VIDEO FORMAT".
                String value = values.get(stream + " " + property.name());
                // A missing key gives "" when any property was given and null when none were,
                // modelling a file lacking a stream versus media that could not be read.
                return value == null && properties.length > 0 ? "" : value;
            }

            // Opening and closing do nothing, and the members below return fixed empty values;
            // these tests read media only through get.
            public void open(String path, String encryptionKey) {
            }

            public void close() {
            }

            public String getMediaURI() {
                return null;
            }

            public String summary() {
                return null;
            }

            public boolean isVideo() {
                return false;
            }

            public int getVideoWidth() {
                return 0;
            }

            public int getVideoHeight() {
                return 0;
            }
        };
    }
}
