// Stand-in for the host platform's kd.bos.mservice.attachment.IAttachmentService: the attachment service's calls.
package kd.bos.mservice.attachment;

public interface IAttachmentService {
    /** Whether attachments are stored under generated (encrypted) paths only. */
    boolean isEncrptyPath();
}
