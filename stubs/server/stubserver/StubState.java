// Stand-in for the app's backend (not the real service): the stub server's state, loaded from the seed file and
// changed by the requests. Only the server's request thread touches it (StubServer synchronizes).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class StubState {
    static final class School {
        String orgId;
        String orgName;
        String teacherUserId;
    }

    static final class Student {
        String email;
        JsonObject profile;
    }

    static final class Enrollment {
        String email;
        String className;
        long rollNumber;
        String studentName;
        String studentStatus;
    }

    static final class Exam {
        long examId;
        String name;
        String className;
        String examDate;
        long updatedOn;
        boolean onlineMode;
        String onlineState;
        String published;
        String templateId;
    }

    static final class Report {
        long examId;
        long rollNumber;
        JsonElement report;
        String reportString;
        int reportVersion;
    }

    static final class Otp {
        String code;
        long expiresAt;
        int failedTries;
    }

    School school;
    List<String> classes = new ArrayList<>();
    List<Student> students = new ArrayList<>();
    List<Enrollment> enrollments = new ArrayList<>();
    JsonObject remoteConfig;
    Map<String, JsonObject> templates = new LinkedHashMap<>();
    List<Exam> exams = new ArrayList<>();
    List<Report> reports = new ArrayList<>();
    // filled by requests
    Map<String, Otp> otps = new LinkedHashMap<>();
    Map<String, String> sessions = new LinkedHashMap<>();
    List<JsonObject> devices = new ArrayList<>();
    List<JsonObject> queries = new ArrayList<>();
    List<JsonObject> sheetImages = new ArrayList<>();
    List<JsonObject> accountDeletions = new ArrayList<>();

    private static final Gson GSON = new Gson();

    static StubState load(String seedJson) {
        StubState state = GSON.fromJson(seedJson, StubState.class);
        for (Report report : state.reports) {
            if (report.reportString == null && report.report != null) {
                report.reportString = report.report.toString();
            }
            report.report = null;
        }
        for (Student student : state.students) {
            student.email = StubServer.normalize(student.email);
        }
        for (Enrollment enrollment : state.enrollments) {
            enrollment.email = StubServer.normalize(enrollment.email);
        }
        return state;
    }

    String seedStudentEmail() {
        return students.isEmpty() ? null : students.get(0).email;
    }

    // ---- classes --------------------------------------------------------------------------------------

    /** The student's enrollments as StudentEnrolledDto JSON; declined and left classes are not listed. */
    JsonArray enrollmentsOf(String email) {
        JsonArray list = new JsonArray();
        for (Enrollment e : enrollments) {
            if (e.email.equals(email) && !"REJECTED".equals(e.studentStatus)) {
                list.add(enrollmentDto(e));
            }
        }
        return list;
    }

    private JsonObject enrollmentDto(Enrollment e) {
        JsonObject dto = new JsonObject();
        dto.addProperty("orgName", school.orgName);
        dto.addProperty("orgId", school.orgId);
        dto.addProperty("rollNumber", e.rollNumber);
        dto.addProperty("studentName", e.studentName);
        dto.addProperty("className", e.className);
        dto.addProperty("studentStatus", e.studentStatus);
        return dto;
    }

    /** join / accept: PENDING -> ACCEPTED; reject: PENDING -> REJECTED; leave: ACCEPTED -> REJECTED. */
    JsonArray changeStatus(String email, String action, JsonObject dto) throws StubServer.HttpError {
        String className = StubServer.string(dto, "className");
        String rollNumber = StubServer.string(dto, "rollNumber");
        Enrollment found = null;
        for (Enrollment e : enrollments) {
            if (e.email.equals(email) && school.orgId.equals(StubServer.string(dto, "orgId"))
                    && e.className.equals(className) && String.valueOf(e.rollNumber).equals(rollNumber)) {
                found = e;
            }
        }
        if (found == null) {
            throw new StubServer.HttpError(404, "No such enrollment");
        }
        String from = action.equals("leave") ? "ACCEPTED" : "PENDING";
        if (!from.equals(found.studentStatus)) {
            throw new StubServer.HttpError(409, "Cannot " + action + " a class whose status is " + found.studentStatus);
        }
        found.studentStatus = action.equals("join") || action.equals("accept") ? "ACCEPTED" : "REJECTED";
        return enrollmentsOf(email);
    }

    private Enrollment acceptedEnrollment(String email, String className, long rollNumber) {
        for (Enrollment e : enrollments) {
            if (e.email.equals(email) && e.className.equals(className) && e.rollNumber == rollNumber
                    && "ACCEPTED".equals(e.studentStatus)) {
                return e;
            }
        }
        return null;
    }

    private boolean inClass(String email, String className) {
        for (Enrollment e : enrollments) {
            if (e.email.equals(email) && e.className.equals(className) && "ACCEPTED".equals(e.studentStatus)) {
                return true;
            }
        }
        return false;
    }

    // ---- exams and reports ----------------------------------------------------------------------------

    /** One page of the exams of the classes the student has joined, newest first, like a paged API. */
    JsonObject examPage(String email, String search, int page, int size) throws StubServer.HttpError {
        if (page < 0 || size < 1) {
            throw new StubServer.HttpError(400, "page must be >= 0 and size >= 1");
        }
        List<Exam> visible = new ArrayList<>();
        for (Exam exam : exams) {
            if (inClass(email, exam.className) && (search == null || search.isEmpty()
                    || exam.name.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))) {
                visible.add(exam);
            }
        }
        visible.sort(Comparator.comparing((Exam e) -> e.examDate).reversed());
        JsonArray content = new JsonArray();
        for (int i = page * size; i < Math.min(visible.size(), (page + 1) * size); i++) {
            content.add(examDto(visible.get(i)));
        }
        JsonObject reply = new JsonObject();
        reply.add("content", content);
        reply.addProperty("totalElements", visible.size());
        reply.addProperty("number", page);
        reply.addProperty("size", size);
        return reply;
    }

    private JsonObject examDto(Exam exam) {
        JsonObject dto = new JsonObject();
        dto.addProperty("name", exam.name);
        dto.addProperty("orgName", school.orgName);
        dto.addProperty("orgId", school.orgId);
        dto.addProperty("examDate", exam.examDate);
        dto.addProperty("className", exam.className);
        dto.addProperty("updatedOn", exam.updatedOn);
        dto.addProperty("examId", exam.examId);
        int count = 0;
        for (Report report : reports) {
            if (report.examId == exam.examId) count++;
        }
        dto.addProperty("reportsCount", count);
        dto.addProperty("userId", school.teacherUserId);
        dto.addProperty("published", exam.published);
        dto.addProperty("onlineMode", exam.onlineMode);
        dto.addProperty("onlineState", exam.onlineState);
        return dto;
    }

    private Exam exam(long examId) throws StubServer.HttpError {
        for (Exam exam : exams) {
            if (exam.examId == examId) return exam;
        }
        throw new StubServer.HttpError(404, "Unknown exam " + examId);
    }

    /** The exam, checked to be one of the student's under that roll number. */
    private Exam examOfStudent(String email, long examId, long rollNumber) throws StubServer.HttpError {
        Exam exam = exam(examId);
        if (acceptedEnrollment(email, exam.className, rollNumber) == null) {
            throw new StubServer.HttpError(403, "Roll number " + rollNumber + " is not yours in " + exam.className);
        }
        return exam;
    }

    private Report findReport(long examId, long rollNumber) {
        for (Report report : reports) {
            if (report.examId == examId && report.rollNumber == rollNumber) return report;
        }
        return null;
    }

    /** StudentReportAppResponse JSON: the template and, when one is stored, the result. */
    JsonObject report(String email, long examId, long rollNumber) throws StubServer.HttpError {
        Exam exam = examOfStudent(email, examId, rollNumber);
        JsonObject template = exam.templateId == null ? null : templates.get(exam.templateId);
        Report report = findReport(examId, rollNumber);
        JsonObject dto = new JsonObject();
        dto.addProperty("examId", examId);
        dto.addProperty("rollNumber", rollNumber);
        dto.addProperty("className", exam.className);
        dto.addProperty("orgId", school.orgId);
        dto.addProperty("templateString", template == null ? null : template.toString());
        dto.addProperty("templateVersion", template == null || !template.has("templateVersion") ? 0
                : template.get("templateVersion").getAsInt());
        dto.addProperty("published", exam.published);
        dto.addProperty("onlineMode", exam.onlineMode);
        dto.addProperty("onlineState", exam.onlineState);
        dto.addProperty("reportString", report == null ? null : report.reportString);
        dto.addProperty("reportVersion", report == null ? 0 : report.reportVersion);
        return dto;
    }

    /** Keeps an online exam's submitted result as the student's report (a new version each time). */
    void submitOnlineScan(String email, long examId, JsonObject scan) throws StubServer.HttpError {
        if (!String.valueOf(examId).equals(StubServer.string(scan, "examId"))) {
            throw new StubServer.HttpError(400, "examId of the body differs from the path");
        }
        long rollNumber = scan.get("rollNumber").getAsLong();
        Exam exam = examOfStudent(email, examId, rollNumber);
        if (!exam.onlineMode || !"ACTIVE".equals(exam.onlineState)) {
            throw new StubServer.HttpError(409, "Exam " + examId + " does not take online submissions now");
        }
        if (StubServer.blank(scan, "resultString")) {
            throw new StubServer.HttpError(400, "resultString is required");
        }
        Report report = findReport(examId, rollNumber);
        if (report == null) {
            report = new Report();
            report.examId = examId;
            report.rollNumber = rollNumber;
            reports.add(report);
        }
        report.reportString = StubServer.string(scan, "resultString");
        report.reportVersion++;
        exam.updatedOn = Instant.now().toEpochMilli();
    }

    JsonArray sheetImages(String email, long examId, long rollNumber) throws StubServer.HttpError {
        examOfStudent(email, examId, rollNumber);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject image : sheetImages) {
            if (image.get("examId").getAsLong() == examId && image.get("rollNumber").getAsLong() == rollNumber) {
                found.add(image);
            }
        }
        found.sort(Comparator.comparingInt(image -> image.get("pageIndex").getAsInt()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return list;
    }

    /** Stores a page image's record (SheetImageDto JSON), replacing the record of the same page. */
    JsonObject recordSheetImage(String email, long examId, JsonObject dto) throws StubServer.HttpError {
        if (!String.valueOf(examId).equals(StubServer.string(dto, "examId"))) {
            throw new StubServer.HttpError(400, "examId of the body differs from the path");
        }
        long rollNumber = dto.get("rollNumber").getAsLong();
        examOfStudent(email, examId, rollNumber);
        JsonObject record = new JsonObject();
        record.addProperty("examId", examId);
        record.addProperty("rollNumber", rollNumber);
        record.addProperty("orgId", school.orgId);
        record.addProperty("uploadId", dto.get("uploadId").getAsLong());
        record.addProperty("sheetDimensionJson", StubServer.string(dto, "sheetDimensionJson"));
        record.addProperty("pageIndex", dto.get("pageIndex").getAsInt());
        sheetImages.removeIf(image -> image.get("examId").getAsLong() == examId
                && image.get("rollNumber").getAsLong() == rollNumber
                && image.get("pageIndex").getAsInt() == record.get("pageIndex").getAsInt());
        sheetImages.add(record);
        return record;
    }

    // ---- the user ---------------------------------------------------------------------------------------

    /** SessionProfile JSON: one session id per user, and the remote config (version gate) as configData. */
    JsonObject session(StubServer.Caller caller) {
        JsonObject dto = new JsonObject();
        dto.addProperty("id", sessions.computeIfAbsent(caller.email, e -> UUID.randomUUID().toString()));
        dto.addProperty("configData", remoteConfig.toString());
        dto.addProperty("configId", "student-remote-config");
        return dto;
    }

    private Student student(String email) {
        for (Student student : students) {
            if (student.email.equals(email)) return student;
        }
        return null;
    }

    JsonObject profile(StubServer.Caller caller) throws StubServer.HttpError {
        Student student = student(caller.email);
        if (student == null || student.profile == null) {
            throw new StubServer.HttpError(404, "No profile saved yet");
        }
        JsonObject profile = student.profile.deepCopy();
        profile.addProperty("userId", caller.uid);
        return profile;
    }

    JsonObject saveProfile(StubServer.Caller caller, JsonObject dto) throws StubServer.HttpError {
        if (StubServer.blank(dto, "displayName")) {
            throw new StubServer.HttpError(400, "displayName is required");
        }
        Student student = student(caller.email);
        if (student == null) {
            student = new Student();
            student.email = caller.email;
            students.add(student);
        }
        student.profile = new JsonObject();
        student.profile.addProperty("displayName", StubServer.string(dto, "displayName").trim());
        student.profile.addProperty("country", StubServer.string(dto, "country"));
        student.profile.addProperty("language", StubServer.string(dto, "language"));
        return profile(caller);
    }

    /** Stores the device (UserDeviceDto JSON) under the caller; a registration without a token keeps the old one. */
    JsonObject registerDevice(StubServer.Caller caller, JsonObject dto) throws StubServer.HttpError {
        String deviceId = StubServer.string(dto, "deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            throw new StubServer.HttpError(400, "deviceId is required");
        }
        JsonObject device = null;
        for (JsonObject d : devices) {
            if (d.get("userId").getAsString().equals(caller.uid) && d.get("deviceId").getAsString().equals(deviceId)) {
                device = d;
            }
        }
        if (device == null) {
            device = new JsonObject();
            device.addProperty("userId", caller.uid);
            device.addProperty("deviceId", deviceId);
            devices.add(device);
        }
        String token = StubServer.string(dto, "deviceToken");
        if (token != null || !device.has("deviceToken")) {
            device.addProperty("deviceToken", token);
        }
        device.addProperty("platform", StubServer.string(dto, "platform"));
        device.addProperty("appVersion", dto.has("appVersion") ? dto.get("appVersion").getAsInt() : 0);
        return device;
    }

    /** Records the caller's deletion request once; UserAccountDeleteResponse JSON. */
    JsonObject requestAccountDeletion(StubServer.Caller caller, JsonObject dto) throws StubServer.HttpError {
        if (dto.has("email") && !dto.get("email").isJsonNull()
                && !caller.email.equals(StubServer.normalize(dto.get("email").getAsString()))) {
            throw new StubServer.HttpError(403, "Only your own account can be deleted");
        }
        JsonObject request = null;
        for (JsonObject r : accountDeletions) {
            if (r.get("email").getAsString().equals(caller.email)) request = r;
        }
        if (request == null) {
            request = new JsonObject();
            request.addProperty("email", caller.email);
            request.addProperty("requestedOn", Instant.now().toEpochMilli());
            request.addProperty("uid", caller.uid);
            request.addProperty("deleted", false);
            accountDeletions.add(request);
        }
        JsonObject reply = new JsonObject();
        reply.add("userAccountDeleteRequest", request);
        return reply;
    }
}
