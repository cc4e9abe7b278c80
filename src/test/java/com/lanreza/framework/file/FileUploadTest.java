/*
 * Runs FileUploader through ImageUploader and FileUploadDragNDrop through an anonymous subclass,
 * saving into temporary folders. The tests check that saved paths are built from the key passed to
 * upload, and that the stored name and the original name land in the Map or JSONObject given to
 * the constructor. They also check that a delete flag removes the old file, and that forbidden
 * extensions or oversized uploads throw before anything is written. In the drag-and-drop case,
 * each saved file is reported through databseInsertProcess with its web path.
 */
package com.lanreza.framework.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

import com.alibaba.fastjson.JSONObject;
import com.lanreza.framework.config.TyphoonSolutionConfig;

public class FileUploadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The application's config, handed to the upload classes. */
	private static TyphoonSolutionConfig config(final String uploaddir) {
		// Only getUploaddir returns a value; the drag-and-drop test passes null for it.
		return new TyphoonSolutionConfig() {
			public String getRootdir() { return null; }
			public String getUploaddir() { return uploaddir; }
			public String getMailSender() { return null; }
			public String getMailPasswd() { return null; }
			public String getMailHost() { return null; }
			public String getMailPort() { return null; }
		};
	}

	/** Two image fields, limits lowered to 10 bytes a file and 15 in all. */
	static class ImageUploader extends FileUploader {
		/**
		 * The result goes into whichever object was given, a Map or a JSONObject. The arrays below
		 * line up by index: delete1, image1, IMAGE1, IMAGE1_ORI and old1 all concern the first
		 * image.
		 */
		ImageUploader(TyphoonSolutionConfig config, Map<String, Object> parameter) { super(config, parameter); }
		ImageUploader(TyphoonSolutionConfig config, JSONObject json) { super(config, json); }
		/**
		 * Files go under the upload directory plus "/upload", which is the upload folder inside
		 * root in the first test.
		 */
		protected String getSaveWebDirRootPath() { return "/upload"; }
		protected String[] getDeleteImageFiles() { return new String[] {"delete1", "delete2"}; }
		protected String[] getImageFiles() { return new String[] {"image1", "image2"}; }
		protected String[] getDbFieldes() { return new String[] {"IMAGE1", "IMAGE2"}; }
		protected String[] getDbOriFieldes() { return new String[] {"IMAGE1_ORI", "IMAGE2_ORI"}; }
		protected String[] getOldImageFiles() { return new String[] {"old1", "old2"}; }
		/**
		 * With these limits, one file may be at most 10 bytes and all files together at most 15.
		 */
		protected long getAvailableFileLength() { return 10; }
		protected long getAvailableTotalFileLength() { return 15; }
	}

	private static MockMultipartFile file(String field, String name, String content) {
		return new MockMultipartFile(field, name, "application/octet-stream", content.getBytes());
	}

	@Test
	public void uploadSavesUnderPrimaryKeyAndDeletesOldFile() throws Exception {
		File root = tmp.newFolder("root");
		File upload = new File(root, "upload");
		Files.write(new File(root, "keep").toPath(), new byte[0]);

		Map<String, Object> parameter = new HashMap<String, Object>();
		MockMultipartHttpServletRequest first = new MockMultipartHttpServletRequest();
		first.addFile(file("image1", "photo.png", "png"));
		// Key "1234567" splits into the folder "123456" and "7". The field's 1-based position and
		// the extension are appended, giving "/123456/7_1.png".
		new ImageUploader(config(root.getPath()), parameter).upload(first, new MockHttpServletResponse(), "1234567");

		assertEquals("/123456/7_1.png", parameter.get("IMAGE1"));
		assertEquals("photo.png", parameter.get("IMAGE1_ORI"));
		assertEquals("png", new String(Files.readAllBytes(new File(upload, "123456/7_1.png").toPath())));

		JSONObject json = new JSONObject();
		MockMultipartHttpServletRequest second = new MockMultipartHttpServletRequest();
		second.addParameter("delete1", "Y");
		second.addParameter("old1", "/123456/7_1.png");
		second.addFile(file("image2", "doc.txt", "txt"));
		// delete1=Y with old1 removes the first file and its now-empty folder. Key "99" gives
		// "/99_2.txt" with no subfolder.
		new ImageUploader(config(root.getPath()), json).upload(second, new MockHttpServletResponse(), "99");

		assertFalse(new File(upload, "123456").exists());
		// containsKey is checked because get alone would also return null for a key that was never
		// set.
		assertTrue(json.containsKey("IMAGE1"));
		assertNull(json.get("IMAGE1"));
		assertNull(json.get("IMAGE1_ORI"));
		assertEquals("/99_2.txt", json.get("IMAGE2"));
		assertEquals("doc.txt", json.get("IMAGE2_ORI"));
		assertTrue(new File(upload, "99_2.txt").isFile());
	}

	@Test
	public void uploadRefusesForbiddenOrOversizedFiles() throws Exception {
		// One uploader is reused for all four refused requests.
		final ImageUploader uploader = new ImageUploader(config(tmp.getRoot().getPath()), new HashMap<String, Object>());
		final MockMultipartHttpServletRequest jsp = new MockMultipartHttpServletRequest();
		jsp.addFile(file("image1", "shell.jsp", "x"));
		final MockMultipartHttpServletRequest xhtml = new MockMultipartHttpServletRequest();
		xhtml.addFile(file("image1", "page.xhtml", "x"));
		final MockMultipartHttpServletRequest big = new MockMultipartHttpServletRequest();
		// 11 bytes is over the 10-byte limit for one file.
		big.addFile(file("image1", "big.png", "01234567890"));
		final MockMultipartHttpServletRequest total = new MockMultipartHttpServletRequest();
		// Each 8-byte file passes alone, but together they make 16 bytes, which is over 15.
		total.addFile(file("image1", "a.png", "01234567"));
		total.addFile(file("image2", "b.png", "01234567"));

		assertThrows(InvalidFileExtensionException.class, upload(uploader, jsp));
		assertThrows(InvalidFileExtensionException.class, upload(uploader, xhtml));
		assertThrows(InvalidFileLengthException.class, upload(uploader, big));
		assertThrows(InvalidFileTotalLengthException.class, upload(uploader, total));
		// The root stays empty, so even in the total-size case the first file was not written.
		assertArrayEquals(new String[0], tmp.getRoot().list());
	}

	/**
	 * Wraps the call for assertThrows, using key "1".
	 */
	private static ThrowingRunnable upload(final FileUploader uploader, final MockMultipartHttpServletRequest request) {
		return new ThrowingRunnable() {
			public void run() throws Throwable {
				uploader.upload(request, new MockHttpServletResponse(), "1");
			}
		};
	}

	@Test
	public void dragNDropSavesEveryFileUnderTheContextRoot() throws Exception {
		File web = tmp.getRoot();
		File old = new File(web, "drag/old/x.txt");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), new byte[] {1});
		final List<String[]> saved = new ArrayList<String[]>();
		// With no upload dir configured, files are expected under the servlet context root plus
		// "/drag".
		FileUploadDragNDrop uploader = new FileUploadDragNDrop(config(null)) {
			protected String getSaveWebDirRootPath() { return "/drag"; }
			// The path is relative to the save root, so drag/old/x.txt is the file removed.
			protected String[] getDeleteImageFiles() { return new String[] {"/old/x.txt"}; }
			// The file must already be on disk when this callback runs.
			protected void databseInsertProcess(String originalName, String extension, File file, String webPath, String uuid) {
				assertTrue(file.isFile());
				saved.add(new String[] {originalName, webPath});
			}
		};
		MockMultipartHttpServletRequest request = new MockMultipartHttpServletRequest(new MockServletContext("file:" + web.getAbsolutePath()));
		request.addFile(file("files", "a.txt", "a"));
		request.addFile(file("files", "b.pdf", "b"));

		// The same two files are sent twice, giving four callbacks. Key 42 gives "/42/", and
		// "1234567" splits into "/12345/67/". Each name is 32 lowercase hex characters plus the
		// original extension.
		uploader.upload(request, new MockHttpServletResponse(), 42, "files");
		uploader.upload(request, new MockHttpServletResponse(), "1234567", "files");

		assertFalse(old.exists());
		assertEquals(4, saved.size());
		assertEquals("a.txt", saved.get(0)[0]);
		assertTrue(saved.get(0)[1].matches("/42/[0-9a-f]{32}\\.txt"));
		assertEquals("b.pdf", saved.get(1)[0]);
		assertTrue(saved.get(1)[1].matches("/42/[0-9a-f]{32}\\.pdf"));
		assertTrue(saved.get(2)[1].matches("/12345/67/[0-9a-f]{32}\\.txt"));
		// The web path is relative to the "/drag" root.
		assertTrue(new File(web, "drag" + saved.get(3)[1]).isFile());
	}
}
