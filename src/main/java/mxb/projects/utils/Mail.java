package mxb.projects.utils;

import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a message through the user's SMTP account (by default smtp.gmail.com:587 with STARTTLS).
 * Any "mail.*" System property (e.g. mail.smtp.host, mail.smtp.port) overrides the defaults.
 */
public class Mail {

	private String user, password, from, subject, body;
	private String[] to;
	private ArrayList<String> attachments = new ArrayList<String>();

	public Mail(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void setTo(String[] to) { this.to = to; }
	public void setFrom(String from) { this.from = from; }
	public void setSubject(String subject) { this.subject = subject; }
	public void setBody(String body) { this.body = body; }

	public void addAttachment(String filename) throws Exception {
		attachments.add(FileTools.getAbsolutePath(filename));
	}

	/**
	 * true when the message was handed to the server; false when recipient or sender is missing.
	 * Server and address errors are thrown (AuthenticationFailedException, AddressException...).
	 */
	public boolean send() throws Exception {
		if (to == null || to.length == 0 || from == null || from.length() == 0)
			return false;

		Properties props = new Properties();
		props.put("mail.smtp.host", "smtp.gmail.com");
		props.put("mail.smtp.port", "587");
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		for (String name : System.getProperties().stringPropertyNames())
			if (name.startsWith("mail."))
				props.put(name, System.getProperty(name));

		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});

		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(from));
		InternetAddress[] addressTo = new InternetAddress[to.length];
		for (int i = 0; i < to.length; i++)
			addressTo[i] = new InternetAddress(to[i]);
		msg.setRecipients(Message.RecipientType.TO, addressTo);
		msg.setSubject(subject, "UTF-8");

		Multipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body == null ? "" : body, "UTF-8");
		multipart.addBodyPart(text);
		for (String file : attachments) {
			MimeBodyPart part = new MimeBodyPart();
			part.attachFile(file);
			multipart.addBodyPart(part);
		}
		msg.setContent(multipart);

		Transport.send(msg);
		return true;
	}
}
