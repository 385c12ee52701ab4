package unnamed;

/**
 * An item of an exam list: an ObjectiveItem or a SubjectiveItem.
 */
public interface ExamItem {
}
