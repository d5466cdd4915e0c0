/*
 * Checks CommentsAdapter.getCommentType. A body that is a whole address counts as an attachment,
 * and it counts as an image only when its file name carries an image extension.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;

import com.talvolia.datamodel.BWComment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which comments are attachments, and which attachments open as images. */
@RunWith(RobolectricTestRunner.class)
public class CommentsAdapterTest {

    private static int typeOf(String body) {
        return CommentsAdapter.getCommentType(new BWComment("Me", 0L, body));
    }

    @Test
    public void attachmentsAreToldApartByTheirAddress() {
        assertEquals(CommentsAdapter.TYPE_TEXT, typeOf("Delivered at the back door"));
        // A sentence that mentions an address is still text.
        assertEquals(CommentsAdapter.TYPE_TEXT, typeOf("see https://example.com/a.png please"));
        // The extension matches without regard to case, and the query string after it is ignored.
        assertEquals(CommentsAdapter.TYPE_IMAGE, typeOf("https://files.example.com/job/12/Photo.JPG?token=ab"));
        assertEquals(CommentsAdapter.TYPE_FILE, typeOf("https://files.example.com/job/12/report.pdf"));
        // Here png is a directory name, not the file's extension, so the comment stays a file.
        assertEquals(CommentsAdapter.TYPE_FILE, typeOf("https://files.example.com/png/report"));
    }
}
