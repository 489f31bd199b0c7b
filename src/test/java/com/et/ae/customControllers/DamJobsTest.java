/*
 * Exercises the DAM upload path end to end against a local DamServer configured from
 * stubs/dam-server.properties, which stores items as files under a temporary data directory.
 * Server properties are set as system properties before any test runs. Requests run through
 * HostRunner with two token preprocessors ahead of DAMControllersV5, so the user id in the user
 * token reaches the upload. Tests inspect the returned file list and the calls recorded by the
 * request's ServicesManager. Tests that change a system property or server setting restore it in
 * finally, so later tests see the original values.
 */
package com.et.ae.customControllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.et.ae.DxDAM;
import com.et.ae.DxDAMServices;
import com.et.ae.Tokens;
import com.et.ae.services.DAMServicesV5;
import com.et.ae.tokenUtil.DAMCredentials;
import com.et.ae.tokenUtil.PassUserDataFromToken;
import com.et.ae.tokenUtilV2.JwtTokenAzureUserDetails;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.voltmx.middleware.HostRunner;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.dataobject.Result;

import dam.DamServer;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The DAM jobs against the DAM and config-service stand-in, which the names in stubs/hosts point at. */
class DamJobsTest {

    /**
     * Login body whose password the server accepts; WRONG_CREDENTIALS below has a password it
     * refuses, for the login-refusal cases.
     */
    static final String DAM_CREDENTIALS = "{\"username\":\"dam.user\",\"password\":\"<DAM_PASSWORD>\"}";
    static final String WRONG_CREDENTIALS = "{\"username\":\"dam.user\",\"password\":\"<WRONG_PASSWORD>\"}";
    /**
     * Kept as a field so a test can change the running server's config.dam_login setting and then
     * put it back.
     */
    static final Properties settings = new Properties();
    static DamServer server;

    /**
     * Static, so one directory serves the whole class, because the server is created only once
     * with this path as its data root.
     */
    @TempDir
    static Path data;

    @BeforeAll
    static void startStandIn() throws Exception {
        try (Reader in = Files.newBufferedReader(Path.of("stubs/dam-server.properties"))) {
            settings.load(in);
        }
        // The server keeps its items under this directory, so content written by storeItem is
        // served back as an existing item or rendition.
        settings.setProperty("data", data.toString());
        server = new DamServer(settings);
        System.setProperty("ALWATANEYA_DEV_APP_KEY", "<APP_KEY>");
        System.setProperty("ALWATANEYA_DEV_APP_SECRET", "<APP_SECRET>");
        // Used as an HMAC signing key for reissued tokens, where the key must be at least 256
        // bits, which needs 32 characters or more.
        System.setProperty("ALWATANEYA_APP_SECRET_APP_2", "<APP_SECRET_APP_2_OF_32_CHARACTERS_OR_MORE>");
        System.setProperty("MERN_BASE_URL", "https://localhost/");
        // The public half of Tokens.AZURE_KEYS, so tokens built by Tokens.azure pass the signature
        // check.
        System.setProperty("ALWATANEYA_AZURE_PUBLIC_KEY", Tokens.AZURE_PUBLIC_KEY);
        // Admin login used by DxDAM.tempImage; the first test swaps it for a wrong one and
        // restores it.
        System.setProperty("DX_ADMIN_LOGIN", "{\"username\":\"wpsadmin\",\"password\":\"<PASSWORD>\"}");
    }

    @AfterAll
    static void stopStandIn() throws IOException {
        server.close();
    }

    static String base64(String content) {
        return Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Creates missing parent directories first, so any collection or item path can be planted
     * directly.
     */
    static void storeItem(String path, String content) throws IOException {
        Files.createDirectories(data.resolve(path).getParent());
        Files.writeString(data.resolve(path), content);
    }

    /**
     * Builds one file_details entry, with is_thumbnail sent as the text true or false.
     */
    static String file(String name, String content, boolean thumbnail) {
        return "{\"filename\":\"" + name + "\",\"base64\":\"" + base64(content) + "\",\"is_thumbnail\":\"" + thumbnail + "\"}";
    }

    /** The upload as Foundry runs it: the Azure token, then the user token's user_id, then the controller. */
    static DataControllerRequest request(int userId, String type, String... files) {
        // The signed token goes in the parameters as token and the user token in the headers as
        // user_token. User id, type and files vary per test, while module_type, is_org and
        // collection_id stay fixed.
        return new DataControllerRequest(Map.of("token", Tokens.azure("{\"sub\":\"azure-user-1\"}"), "type", type,
                "module_type", "Customers", "is_org", "false", "collection_id", "object-1",
                "file_details", "[" + String.join(",", files) + "]"), Map.of("user_token", Tokens.jwt("{\"user_id\":" + userId + "}")));
    }

    static Result run(DataControllerRequest request) throws Exception {
        // Order matters: JwtTokenAzureUserDetails checks and reissues the token, and
        // PassUserDataFromToken puts user_id on the request, before the controller reads both.
        return HostRunner.run(request, JwtTokenAzureUserDetails.class.getName(), PassUserDataFromToken.class.getName(),
                DAMControllersV5.class.getName());
    }

    static List<Map<String, String>> upload(DataControllerRequest request) throws Exception {
        // The controller returns its file list as a JSON string in the files param; this turns it
        // back into a list of maps.
        return new ObjectMapper().readValue(run(request).getParam("files"), new TypeReference<>() {
        });
    }

    /**
     * Logs in with a fresh cookie map and reads the item at the URL back as base64, so a match
     * proves the upload stored the right bytes.
     */
    static String servedBack(String fileUrl) throws Exception {
        HashMap<String, String> cookie = new HashMap<>();
        DAMServicesV5.ValidateDAMLogin(cookie, DAM_CREDENTIALS);
        return DxDAM.getDAMImage(fileUrl, cookie.get("cookie"));
    }

    static long count(List<String> calls, String operation) {
        // Matches the operation name followed by a space, so one operation is not counted under
        // another whose name merely starts with it.
        return calls.stream().filter(call -> call.startsWith(operation + " ")).count();
    }

    @Test
    void dxDamFetchesTheRenditionWithANewThenTheSameThenARenewedCookie() throws Exception {
        // With no rendition stored yet, the fetch reports is_error as true.
        HashMap<String, String> missing = DxDAM.tempImage(new HashMap<>());
        assertEquals("true", missing.get("is_error"));

        String adminLogin = System.getProperty("DX_ADMIN_LOGIN");
        System.setProperty("DX_ADMIN_LOGIN", "{\"username\":\"wpsadmin\",\"password\":\"<WRONG_PASSWORD>\"}");
        HashMap<String, String> refusedCache = new HashMap<>();
        try {
            // A refused admin login must report an error and must leave no cookie in the cache.
            assertEquals("true", DxDAM.tempImage(refusedCache).get("is_error"));
            assertNull(refusedCache.get("cookie"));
        } finally {
            System.setProperty("DX_ADMIN_LOGIN", adminLogin);
        }

        // Plants the rendition at the collection, item and rendition path that tempImage requests.
        storeItem("collections/929f4a29-22e9-46b4-bcc7-9f6ace56eb2c/items/0e85409e-01d6-442a-9062-d6e213db9225/renditions/45cfa3df-2e38-4410-a3ec-a0d77c585087", "rendition");
        HashMap<String, String> cookieCache = new HashMap<>();
        HashMap<String, String> first = DxDAM.tempImage(cookieCache);
        // An empty cache forces a login, which is reported as new_cookie.
        assertEquals("new_cookie", first.get("test_cookie"));
        assertEquals(base64("rendition"), first.get("image_base64"));

        HashMap<String, String> second = DxDAM.tempImage(cookieCache);
        // The second call reuses the cached cookie, so current_cookie is unchanged.
        assertEquals("old_cookie", second.get("test_cookie"));
        assertEquals(first.get("current_cookie"), second.get("current_cookie"));

        // An expiry of 0 counts as already passed, so the next call logs in again and receives a
        // different cookie.
        cookieCache.put("cookie_exp_time", "0");
        HashMap<String, String> renewed = DxDAM.tempImage(cookieCache);
        assertEquals("generated_cookie", renewed.get("test_cookie"));
        assertNotEquals(first.get("current_cookie"), renewed.get("current_cookie"));
        assertEquals(base64("rendition"), renewed.get("image_base64"));
    }

    @Test
    void damServicesFetchTheItemAsBase64OrTextAndFailWhenItIsMissing() throws Exception {
        HashMap<String, String> cookie = new HashMap<>();
        // With nothing stored, the server answers 404 and getDamResponse throws with that status
        // in its message.
        IOException missing = assertThrows(IOException.class, () -> DAMServicesV5.getDamResponse(true, cookie, DAM_CREDENTIALS));
        assertEquals("Failed to connect: HTTP 404", missing.getMessage());

        storeItem("collections/84067d26-5f1f-48f0-a6c4-829b09372c47/items/17b175d9-5609-4c1b-ae31-c7af44e0d950", "item text");
        // The first argument picks the form of the content: true returns it base64-encoded, false
        // returns it as text.
        assertEquals(base64("item text"), DAMServicesV5.getDamResponse(true, cookie, DAM_CREDENTIALS));
        assertEquals("item text", DAMServicesV5.getDamResponse(false, cookie, DAM_CREDENTIALS));
    }

    @Test
    void customerImagesGoIntoTheUsersCollectionsAndAreServedBack() throws Exception {
        DataControllerRequest request = request(4052, "Images", file("logo.png", "logo", true), file("photo.jpg", "photo", false));
        List<Map<String, String>> files = upload(request);
        assertEquals(2, files.size());
        // The thumbnail upload reports 200 and is logged as an object image.
        assertEquals("200", files.get(0).get("thumbnail_res"));
        assertEquals("true", files.get(0).get("is_object_image_loged"));
        assertEquals(base64("logo"), servedBack(files.get(0).get("file_url")));
        assertEquals(base64("photo"), servedBack(files.get(1).get("file_url")));
        // findFirst is enough here, because logo.png is the only file marked as a thumbnail
        // anywhere in this class.
        try (var thumbnails = Files.list(data.resolve("collections/" + DAMControllersV5.thumbnailCollectionId + "/items"))) {
            assertEquals(base64("logo"), base64(Files.readString(thumbnails.findFirst().orElseThrow())));
        }

        HashMap<String, String> session = new HashMap<>();
        DAMServicesV5.ValidateDAMLogin(session, DAM_CREDENTIALS);
        // Two collections are involved, one named after the user id and one named type_userId,
        // here 4052 and Images_4052; the photo's URL points into the second.
        HashMap<String, String> userCollection = DAMServicesV5.CheckCollectionIsAlreadyExists("4052", session);
        HashMap<String, String> typeCollection = DAMServicesV5.CheckCollectionIsAlreadyExists("Images_4052", session);
        assertEquals("true", userCollection.get("is_collection_found"));
        assertTrue(files.get(1).get("file_url").startsWith("https://dam-server.example/dx/api/dam/v1/collections/" + typeCollection.get("id") + "/items/"));

        List<String> calls = request.getServicesManager().calls;
        // Each uploaded file gives one object_images create and one activity_logs create, so two
        // files give two of each.
        assertEquals(2, count(calls, "SQLServerLocal/object_images/create"));
        assertEquals(2, count(calls, "SQLServerLocal/activity_logs/create"));
        // The first call records the thumbnail, with thumbnail_image=1 and added_by set to the
        // user id from the token.
        assertTrue(calls.get(0).contains("thumbnail_image=1") && calls.get(0).contains("added_by=4052"));

        // the next upload of the same user reuses both collections
        List<Map<String, String>> next = upload(request(4052, "Images", file("more.png", "more", false)));
        assertTrue(next.get(0).get("file_url").contains("/collections/" + typeCollection.get("id") + "/items/"));
    }

    @Test
    void contractFilesAreRecordedWithTheSellersContractDetails() throws Exception {
        DataControllerRequest request = request(4060, "contract", file("contract.pdf", "signed", false));
        List<Map<String, String>> files = upload(request);
        assertEquals(base64("signed"), servedBack(files.get(0).get("file_url")));

        List<String> calls = request.getServicesManager().calls;
        // A contract upload makes exactly three calls, in order: the object_files record with the
        // URL, the seller contract call with seller_id from the token and is_org from the request,
        // then the activity log.
        assertEquals(3, calls.size());
        assertTrue(calls.get(0).startsWith("SQLServerLocal/object_files/create payload={file_name=contract.pdf, file_description=contract.pdf, type=contract, file_url="
                + files.get(0).get("file_url")));
        assertTrue(calls.get(1).startsWith("fry_int_logs/create-seller-contract-details inputs="));
        assertTrue(calls.get(1).contains("seller_id=4060") && calls.get(1).contains("is_org=false"));
        assertTrue(calls.get(2).startsWith("SQLServerLocal/activity_logs/create"));
    }

    @Test
    void anEmptyFileIsRefusedAndLoggedAsAnError() throws Exception {
        // The server refuses an empty base64 body with 400.
        DataControllerRequest request = request(4070, "Images", "{\"filename\":\"empty.png\",\"base64\":\"\",\"is_thumbnail\":\"false\"}");
        Map<String, String> file = upload(request).get(0);
        assertEquals("400", file.get("error_code"));
        assertEquals("Upload failed with response code: 400", file.get("error_message"));
        assertEquals("true", file.get("is_error"));
        List<String> calls = request.getServicesManager().calls;
        // The only call made is the error_logs create; no object record and no activity log are
        // written.
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).startsWith("SQLServerLocal/error_logs/create") && calls.get(0).contains("error_code=400"));
    }

    @Test
    void withoutValidCredentialsNothingIsUploaded() throws Exception {
        // DAMCredentials returns null when the app secret is wrong.
        assertNull(DAMCredentials.getDAMCredentials("<APP_KEY>", "<WRONG_APP_SECRET>", null, null, "https://localhost/"));
        // Setting the server property leads the controller into the same refusal, so it stops with
        // its message.
        System.setProperty("ALWATANEYA_DEV_APP_SECRET", "<WRONG_APP_SECRET>");
        try {
            assertEquals("DAM credentials are not available", run(request(4080, "Images", file("a.png", "a", false))).getParam("message"));
        } finally {
            System.setProperty("ALWATANEYA_DEV_APP_SECRET", "<APP_SECRET>");
        }

        // the cookie has expired and the new login is refused: the old cookie is not renewed
        DAMServicesV5.ValidateDAMLogin(DAMControllersV5.dam_cookie, DAM_CREDENTIALS);
        // An expiry of 0 makes the freshly obtained shared cookie count as expired, so the next
        // upload must log in again.
        DAMControllersV5.dam_cookie.put("cookie_exp_time", "0");
        String damLogin = settings.getProperty("config.dam_login");
        // With config.dam_login holding the wrong password, the relogin for the upload is refused.
        settings.setProperty("config.dam_login", WRONG_CREDENTIALS);
        try {
            DataControllerRequest request = request(4080, "Images", file("a.png", "a", false));
            assertEquals(List.of(), upload(request));
            assertTrue(request.getServicesManager().calls.isEmpty());
            // The expiry is still 0, so the refused login wrote nothing into the shared cookie
            // map.
            assertEquals("0", DAMControllersV5.dam_cookie.get("cookie_exp_time"));
        } finally {
            settings.setProperty("config.dam_login", damLogin);
            // Clearing the shared static map keeps the expired cookie from reaching other tests.
            DAMControllersV5.dam_cookie.clear();
        }
    }

    @Test
    void dxDamServicesCreateACollectionOnceAndUploadIntoIt() throws Exception {
        HashMap<String, String> cookie = new HashMap<>();
        HashMap<String, Object> collection = new HashMap<>(Map.of("id", "fleet-documents", "name", "Fleet documents"));
        // The first create reports that the collection did not exist yet; the second finds it and
        // returns its id.
        HashMap<String, String> created = DxDAMServices.CreateDAMCollection(collection, cookie, DAM_CREDENTIALS);
        assertEquals("false", created.get("is_collection_exsits"));
        assertEquals("Collection Created Successfully", created.get("message"));
        HashMap<String, String> again = DxDAMServices.CreateDAMCollection(collection, cookie, DAM_CREDENTIALS);
        assertEquals("true", again.get("is_collection_exsits"));
        assertEquals("fleet-documents", again.get("id"));

        // a session that the server no longer takes is no proof that the collection exists
        HashMap<String, String> ended = new HashMap<>(Map.of("cookie", "DxSessionAuth=ended", "cookie_exp_time", String.valueOf(Long.MAX_VALUE)));
        // A cookie whose expiry lies far in the future is used as it is, so the server's 401 comes
        // back in res and existence stays unset.
        HashMap<String, String> refused = DxDAMServices.CreateDAMCollection(collection, ended, DAM_CREDENTIALS);
        assertNull(refused.get("is_collection_exsits"));
        assertEquals("401", refused.get("res"));

        HashMap<String, String> expired = new HashMap<>(Map.of("cookie", cookie.get("cookie"), "cookie_exp_time", "0"));
        // An expired cookie combined with a refused login throws IllegalStateException and keeps
        // the old expiry.
        assertThrows(IllegalStateException.class, () -> DxDAMServices.ValidateDAMLogin(expired, WRONG_CREDENTIALS));
        assertEquals("0", expired.get("cookie_exp_time"));

        DataControllerRequest request = new DataControllerRequest(Map.of(), Map.of());
        // DxDAMServices is given the full API base URL rather than baseDxUrl, and its object_files
        // record goes to SQLServer rather than SQLServerLocal.
        List<Map<String, String>> files = new DxDAMServices().uploadMultipleFileToCollection(
                new ObjectMapper().readTree("[" + file("report.pdf", "report", false) + "]"), "fleet-documents", cookie,
                DAM_CREDENTIALS, "Documents", new Result(), "https://dam-server.example/dx/api/dam/v1", request, request.getServicesManager());
        assertEquals(base64("report"), DxDAM.getDAMImage(files.get(0).get("file_url"), cookie.get("cookie")));
        List<String> calls = request.getServicesManager().calls;
        assertEquals(2, calls.size());
        assertTrue(calls.get(0).startsWith("SQLServer/object_files/create payload={file_name=report.pdf"));
        assertTrue(calls.get(1).startsWith("SQLServerLocal/activity_logs/create"));
    }
}
