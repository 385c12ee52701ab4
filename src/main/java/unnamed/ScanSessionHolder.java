package unnamed;

import com.alveto.evalbeestudent.clients.dataModels.ExamModelDto;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;

/**
 * The exam, its sheet template and the student (with the roll number) that the template and scan
 * screens work on. ExamTemplateFragment fills it before opening them.
 */
public class ScanSessionHolder {
    public static ExamModelDto examModel;
    public static SheetTemplate2 sheetTemplate;
    public static StudentEnrolledDto rollInfo;
}
