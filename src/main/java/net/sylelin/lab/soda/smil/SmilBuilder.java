/*
 * Builds the SMIL layout text for an outgoing message from its text and attachments. Without
 * attachments, it fills TEMPLATE with the text. With attachments, it writes a layout with an Image
 * region, and adds a Text region only when the text is non-empty. It then writes one 5000 ms par
 * per attachment, in list order, and a final par for the text. extensionFor supplies each image's
 * file extension from the attachment's MIME type.
 */
package net.sylelin.lab.soda.smil;

import ib.soda.model.SodaAttachment;

import java.util.List;

public final class SmilBuilder
{
	/**
	 * The single %s receives the message text as the text element's src.
	 */
	private static String TEMPLATE = "<smil><head><layout><root-layout width=\"6px\" height=\"3px\"/><region id=\"Text\" left=\"0\" top=\"2\" width=\"6px\" height=\"0px\" fit=\"meet\"/></layout></head><body><par dur=\"5000ms\"><text src=\"%s\" region=\"Text\"/></par></body></smil>";

	public static String build(String text, List<SodaAttachment> attachments)
	{
		if (attachments == null || attachments.size() <= 0)
			return String.format(TEMPLATE, text);

		StringBuffer smil = new StringBuffer();
		smil.append("<smil>");
		smil.append("<head>");
		smil.append("<layout>");
		smil.append("<root-layout width=\"6px\" height=\"3px\"/>");
		smil.append("<region id=\"Image\" left=\"0\" top=\"0\" width=\"6px\" height=\"2px\" fit=\"meet\"/>");

		if (text != null && text.length() > 0)
			smil.append("<region id=\"Text\" left=\"0\" top=\"2\" width=\"6px\" height=\"0px\" fit=\"meet\"/>");

		smil.append("</layout>");
		smil.append("</head>");
		smil.append("<body>");

		for (SodaAttachment attachment : attachments)
		{
			String[] path = attachment.mUri.split("/");
			String ext = extensionFor(attachment.mType);
			String src = String.format("<img src=\"attach_image_%s.%s\" region=\"Image\"/>", path[path.length - 1], ext);
			smil.append("<par dur=\"5000ms\">").append(src).append("</par>");
		}

		if (text != null && text.length() > 0)
		{
			String src = String.format("<text src=\"%s\" region=\"Text\"/>", text);
			smil.append("<par dur=\"5000ms\">").append(src).append("</par>");
		}

		return smil.append("</body>").append("</smil>").toString();
	}

	public static String extensionFor(String type)
	{
		// The match is exact and case-sensitive. Because the literal is the receiver of equals, a
		// null type returns null instead of throwing.
		if ("image/jpeg".equals(type))
		{
			return "jpeg";
		}
		else if ("image/bmp".equals(type))
		{
			return "bmp";
		}
		else if ("image/gif".equals(type))
		{
			return "gif";
		}
		else if ("image/jpg".equals(type))
		{
			return "jpg";
		}
		else if ("image/png".equals(type))
		{
			return "png";
		}
		else if ("video/3gp".equals(type))
		{
			return "3gp";
		}
		else if ("video/3gpp".equals(type))
		{
			return "3gpp";
		}
		else if ("video/3g2".equals(type))
		{
			return "3g2";
		}

		return null;
	}
}
