package com.lorrerio.services.common;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.dataobjects.ConsolidatedEmail;
import com.lorrerio.framework.exceptions.UserException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class MailHelper {

    /**
     * Logger for this class
     */
    private static final Logger lg = LogHelper.getLogger(MailHelper.class);

    /**
     * Configuration parameters for email service
     */
    private static HashMap<String, String> mailServerPropMap = null;

    private static int messageIdsUserCounter = 0;

    private static long messageId = 0;

    private static String lockInformation = "";

    /**
     * Helper method that is used to initialize the configuration parameters for
     * mail server. Email server parameters are read from property file if it is
     * not already initialized and cached.
     * 
     * @throws UserException
     *             in case of any issue in reading email server configuration
     *             parameters from property file.
     */
    private static void initializeMailServerPropMap() throws UserException {
        if (null == mailServerPropMap) {
            mailServerPropMap = PropertyReader.getMailServerProperties();
        }
    }

    /**
     * Populate all the necessary properties using the configuration parameters
     * for mail server. Valid values are set for mandatory and authentication
     * parameters.
     * 
     * @return defaultMailServerProperties properties object populated with all
     *         the necessary configuration parameters for mail server.
     * @throws UserException
     *             in case of any issue in reading email server configuration
     *             parameters from property file.
     */
    public static Properties getMailServerProperties() throws UserException {
        Properties mailServerProperties = new Properties();

        // Essential Parameters
        mailServerProperties.put("mail.smtp.host",
                getMailServerProperty("MAIL_SERVER_HOST"));
        mailServerProperties.put("mail.smtp.port",
                getMailServerProperty("MAIL_SERVER_PORT"));
        mailServerProperties.put("mail.smtp.auth",
                getMailServerProperty("USER_AUTHENTICATION"));

        // Connection timeout and timeout after connection
        mailServerProperties.put("mail.smtp.connectiontimeout",
                getMailServerProperty("MAIL_SERVER_CONNECTIONTIMEOUT"));
        mailServerProperties.put("mail.smtp.timeout",
                getMailServerProperty("MAIL_SERVER_TIMEOUT"));

        // Set Encryption method(SSL/STARTTLS) based on property used.
        String encryption = getMailServerProperty("MAIL_SERVER_ENCRYPTION_METHOD");

        if ("SSL".equalsIgnoreCase(encryption)) {
            mailServerProperties.put("mail.smtp.socketFactory.port",
                    getMailServerProperty("MAIL_SERVER_PORT"));
            mailServerProperties.put("mail.smtp.socketFactory.class",
                    "javax.net.ssl.SSLSocketFactory");
        } else if ("STARTTLS".equalsIgnoreCase(encryption)) {
            mailServerProperties.put("mail.smtp.starttls.enable", "true");
        }

        // General Parameters
        mailServerProperties.put("mail.smtp.sendpartial", "true");
        mailServerProperties.put("mail.smtp.dsn.notify", "FAILURE");
        mailServerProperties.put("mail.smtp.dsn.ret", "FULL");

        mailServerProperties.put("mail.debug",
                getMailServerProperty("MAIL_DEBUG"));

        return mailServerProperties;
    }

    /**
     * Helper method that is used to get the value corresponding to the
     * configuration parameters for mail server from the cached hash map.
     * 
     * @param propertyName
     *            property name for which value needs to be fetched.
     * @return propertyValue string containing value corresponding to the
     *         property name.
     * @throws UserException
     *             in case of any issue in reading email server configuration
     *             parameters from property file or if any valid property is not
     *             set.
     */
    public static String getMailServerProperty(String propertyName)
            throws UserException {
        initializeMailServerPropMap();
        String propertyValue = mailServerPropMap.get(propertyName);

        if (null == propertyValue) {
            throw new UserException(
                    23000235,
                    new Object[] { propertyName });
        }
        return propertyValue;
    }

    /**
     * Helper method that is used to get default reply-to address.
     * 
     * @return Reply-to address comprising of 'donotreply' as prefix and domain
     *         part picked from system properties.
     */
    public static String getDefaultReplyToAddress() {
        StringBuilder sb = new StringBuilder("donotreply");

        String brandName = LorrerioPropertyLoader.getCachedProperty(
                "SystemProperty", "BRAND_NAME");

        if ((null != brandName) && !"".equalsIgnoreCase(brandName)) {
            sb.append("@");
            sb.append(brandName);
        }
        return sb.toString();
    }

    /**
     * Used to send mails with the configuration parameters being set in default
     * mail properties(read from property file).
     * 
     * @param fromAddress
     *            from address.
     * @param fromPerson
     *            person who sends the mail.
     * @param replyToAddress
     *            reply-to address.
     * @param replyToPerson
     *            reply-to person.
     * @param recipients
     *            list of email recipients.
     * @param bccRecipients
     *            list of email recipients to be added under 'bcc' tag.
     * @param ccRecipients
     *            list of email recipients to be added under 'cc' tag.
     * @param subject
     *            email subject.
     * @param text
     *            email body text.
     * @throws UserException
     *             in case of any error/exception which might occur during email
     *             processing.
     */
    public static void send(String fromAddress, String fromPerson,
            String replyToAddress, String replyToPerson, List recipients, List bccRecipients,
            List ccRecipients, String subject, String text) throws UserException {
        send(getMailServerProperties(), fromAddress, fromPerson,
                replyToAddress, replyToPerson, recipients, bccRecipients, ccRecipients, subject, text);
    }

    /**
     * Used to send mails. The parameters to be used for sending mail are set
     * based on the value in given properties object.
     * 
     * @param mailServerProperties
     *            properties object populated with configuration parameters for
     *            mail server.
     * @param fromAddress
     *            from address.
     * @param fromPerson
     *            person who sends the mail.
     * @param replyToAddress
     *            reply-to address.
     * @param replyToPerson
     *            reply-to person.
     * @param recipients
     *            list of email recipients.
     * @param bccRecipients
     *            list of email recipients to be added under 'bcc' tag.
     * @param ccRecipients
     *            list of email recipients to be added under 'cc' tag.
     * @param subject
     *            email subject.
     * @param text
     *            email body text.
     * @throws UserException
     *             in case of any error/exception which might occur during email
     *             processing.
     */
    public static void send(Properties mailServerProperties,
            String fromAddress, String fromPerson, String replyToAddress,
            String replyToPerson, List recipients, List bccRecipients, List ccRecipients, String subject,
            String text) throws UserException {
        String mailServerUsername = null;
        String mailServerPassword = null;
        boolean mailServerAuthentication = false;

        // Based on the mail properties passed in preferences authentication
        // setting is done
        if ("true".equalsIgnoreCase(mailServerProperties
                .getProperty("mail.smtp.auth"))) {
            mailServerAuthentication = true;
            mailServerUsername = getMailServerProperty("USER_EMAIL_ADDRESS");
            mailServerPassword = getMailServerProperty("USER_EMAIL_PASSWORD");
        }
        send(mailServerProperties, fromAddress, fromPerson, replyToAddress,
                replyToPerson, recipients, bccRecipients, ccRecipients, subject, text, mailServerUsername,
                mailServerPassword, mailServerAuthentication);
    }

    /**
     * Helper method for sending mail with the given mail properties.
     * 
     * @param mailServerProperties
     *            properties object populated with configuration parameters for
     *            mail server.
     * @param fromAddress
     *            from address.
     * @param fromPerson
     *            person who sends the mail.
     * @param replyToAddress
     *            reply-to address.
     * @param replyToPerson
     *            reply-to person.
     * @param recipients
     *            list of email recipients.
     * @param bccRecipients
     *            list of email recipients to be added under 'bcc' tag.
     * @param ccRecipients
     *            list of email recipients to be added under 'cc' tag.
     * @param subject
     *            email subject.
     * @param text
     *            email body text.
     * @param userName
     *            username used for authentication.
     * @param password
     *            password used for authentication.
     * @param isAdvancedConfig
     *            true if authentication should be used for email server.
     * @throws UserException
     *             in case of any error/exception which might occur during email
     *             processing.
     */
    public static void send(Properties mailServerProperties,
            String fromAddress, String fromPerson, String replyToAddress,
            String replyToPerson, List recipients, List bccRecipients, List ccRecipients, String subject,
            String text, String userName, String password,
            boolean isAdvancedConfig) throws UserException {
        Session session;

        LogHelper.debug(lg, "sending email to '" + recipients + "' about '" + subject
                + "'");

        // check if mail is disabled
        boolean B_EmailNotification = true;
        if (mailServerProperties.containsKey("EmailNotification")) {
            B_EmailNotification = Boolean.valueOf(mailServerProperties
                    .getProperty("EmailNotification"));
        }

        if (!B_EmailNotification) {
            LogHelper.warn(lg,
                    24000074);
            return;
        } else {
            if (isAdvancedConfig) {
                Authenticator auth = new SMTPAuthenticator(userName, password);
                session = Session.getInstance(mailServerProperties, auth);
            } else {
                session = Session.getDefaultInstance(mailServerProperties, null);
            }

            MimeMessage message = new MimeMessage(session);
            try {

                if (fromPerson != null) {
                    if (fromAddress != null) {
                        message.setFrom(new InternetAddress(fromAddress,
                                fromPerson));
                    }
                } else if (fromAddress != null) {
                    // Set from address
                    message.setFrom(new InternetAddress(fromAddress));
                }

                if (replyToPerson != null && replyToAddress != null) {
                    message.setReplyTo(new InternetAddress[] { new InternetAddress(
                            replyToAddress, replyToPerson) });
                } else if (replyToAddress != null) {
                    message.setReplyTo(new InternetAddress[] { new InternetAddress(
                            replyToAddress) });
                }

                // set TO recipients
                if (recipients != null) {
                    for (Iterator iter = recipients.iterator(); iter.hasNext();) {
                        InternetAddress recipient = new InternetAddress(
                                (String) iter.next());
                        message.addRecipient(Message.RecipientType.TO,
                                recipient);
                    }
                }

                // set BCC recipients
                if (bccRecipients != null) {
                    for (Iterator iter = bccRecipients.iterator(); iter.hasNext();) {
                        InternetAddress recipient = new InternetAddress(
                                (String) iter.next());
                        message.addRecipient(Message.RecipientType.BCC,
                                recipient);
                    }
                }

                // set CC recipients
                if (ccRecipients != null) {
                    for (Iterator iter = ccRecipients.iterator(); iter.hasNext();) {
                        InternetAddress recipient = new InternetAddress(
                                (String) iter.next());
                        message.addRecipient(Message.RecipientType.CC,
                                recipient);
                    }
                }

                // subject
                if (subject != null) {
                    message.setSubject(subject);
                }

                if (text != null) {
                    if (hasAttachment(text)) {
                        String filename = getAttachment(text);
                        System.out.println("Final File Name : " + filename);
                        if (filename != null) {

                            // create the message part
                            MimeBodyPart messagePart = new MimeBodyPart();
                            messagePart.setText(text);

                            MimeBodyPart attachmentPart = new MimeBodyPart();
                            try {
                                FileDataSource fileDataSource = new FileDataSource(
                                        filename) {
                                    @Override
                                    public String getContentType() {
                                        return "application/octet-stream";
                                    }
                                };
                                attachmentPart.setDataHandler(new DataHandler(
                                        fileDataSource));
                                attachmentPart.setFileName(filename);
                                Multipart multipart = new MimeMultipart();
                                multipart.addBodyPart(messagePart);
                                multipart.addBodyPart(attachmentPart);
                                message.setContent(multipart);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                message.setText(text);
                            }
                        } else {
                            message.setText(text);
                        }
                    } else {
                        if ("true".equalsIgnoreCase(getMailServerProperty("MAIL_FORMAT_HTML"))) {
                            message.setContent(text, "text/html; charset=utf-8");
                        } else {
                            message.setText(text);
                        }
                    }
                }

                message.setSentDate(new Date());
                message.saveChanges();

                message.setHeader("Content-Transfer-Encoding", getMailServerProperty("CONTENT_TRANSFER_ENCODING"));

                if (isAdvancedConfig) {
                    Transport transport = session.getTransport("smtp");
                    transport.connect();
                    try {
                        transport.sendMessage(message, message.getAllRecipients());
                    } finally {
                        transport.close();
                    }
                } else {
                    Transport.send(message);
                }

            } catch (Exception ex) {
                // Partial failures with some invalid addresses are only
                // logged; all other failures are rethrown
                if (ex instanceof SendFailedException) {
                    if (((SendFailedException) ex).getValidSentAddresses() != null
                            && ((SendFailedException) ex).getInvalidAddresses() != null) {
                        List invalidAddresses = new ArrayList();
                        for (Address address : ((SendFailedException) ex)
                                .getInvalidAddresses()) {
                            invalidAddresses.add(address);
                        }
                        LogHelper.error(
                                lg,
                                24000089,
                                invalidAddresses.toString());
                    } else {
                        if (((SendFailedException) ex)
                                .getValidSentAddresses() == null
                                && ((SendFailedException) ex)
                                        .getInvalidAddresses() != null) {
                            LogHelper.error(
                                    lg,
                                    24000090);
                            throw new UserException(
                                    ex,
                                    23000180,
                                    new Object[0]);
                        }
                        throw new UserException(
                                ex,
                                23000180,
                                new Object[0]);
                    }
                } else {
                    throw new UserException(
                            ex,
                            23000180,
                            new Object[0]);
                }
            }
        }
    }

    /**
     * Used to send mail, with optional attachments, using the given mail
     * properties.
     * 
     * @param mailServerProperties
     *            properties object populated with configuration parameters for
     *            mail server.
     * @param replyToAddress
     *            reply-to address (not used).
     * @param recipients
     *            list of email recipients.
     * @param ccRecipients
     *            list of email recipients to be added under 'cc' tag.
     * @param bccRecipients
     *            list of email recipients to be added under 'bcc' tag.
     * @param subject
     *            email subject.
     * @param content
     *            email body text.
     * @param filepaths
     *            List or Map variable containing list of file paths. Valid only
     *            for messages with attachments. Expected to be set to null in
     *            case of messages without attachments.
     * @throws UserException
     *             in case of any error/exception which might occur during
     *             processing.
     * @throws MessagingException
     *             in case of any exception during message preparation.
     * @throws IOException
     *             in case of error in reading file attachment.
     */
    public static void sendWithAttachment(Properties mailServerProperties,
            String replyToAddress, List recipients, List ccRecipients, List bccRecipients, String subject,
            String content, Object filepaths) throws UserException,
            MessagingException, IOException {
        String mailServerUsername = null;
        String mailServerPassword = null;
        boolean mailServerAuthentication = false;
        Object filepathsListOrMap = filepaths;

        // to list, cc list and bcc list should not all be missing
        if ((recipients == null) && (ccRecipients == null)
                && (bccRecipients == null)) {
            LogHelper.error(lg,
                    24000106);
            throw new UserException(new Exception(),
                    23000180,
                    new Object[0]);
        }

        // subject should be given
        if ((subject == null) || (subject.trim().isEmpty())) {
            LogHelper.error(lg,
                    24000107);
            throw new UserException(new Exception(),
                    23000180,
                    new Object[0]);
        }

        // content should not be empty
        if ((content == null) || (content.trim().isEmpty())) {
            LogHelper.error(lg,
                    24000108);
            throw new UserException(new Exception(),
                    23000180,
                    new Object[0]);
        }

        // Based on the mail properties preferences authentication setting is
        // done
        if ("true".equalsIgnoreCase(mailServerProperties
                .getProperty("mail.smtp.auth"))) {
            mailServerAuthentication = true;
            mailServerUsername = getMailServerProperty("USER_EMAIL_ADDRESS");
            mailServerPassword = getMailServerProperty("USER_EMAIL_PASSWORD");
        }

        Session session;

        LogHelper.debug(lg, "sending email to '" + recipients + "' about '" + subject
                + "'");

        // check if mail is disabled
        boolean B_EmailNotification = true;
        if (mailServerProperties.containsKey("EmailNotification")) {
            B_EmailNotification = Boolean.valueOf(mailServerProperties
                    .getProperty("EmailNotification"));
        }

        if (!B_EmailNotification) {
            LogHelper.warn(lg,
                    24000074);
            return;
        } else {
            if (mailServerAuthentication) {
                Authenticator auth = new SMTPAuthenticator(mailServerUsername,
                        mailServerPassword);
                session = Session.getInstance(mailServerProperties, auth);
            } else {
                session = Session.getDefaultInstance(mailServerProperties, null);
            }

            MimeMessage message = new MimeMessage(session);
            try {

                // to address
                if ((recipients != null) && (recipients.size() > 0)) {
                    for (Iterator iter = recipients.iterator(); iter.hasNext();) {
                        String tempRecipient = (String) iter.next();
                        if ((tempRecipient == null)
                                || (tempRecipient.trim().isEmpty())) {
                            LogHelper.warn(
                                    lg,
                                    24000110,
                                    tempRecipient);
                            continue;
                        }
                        InternetAddress recipient = new InternetAddress(
                                tempRecipient);
                        message.addRecipient(Message.RecipientType.TO,
                                recipient);
                    }

                }

                // bcc address
                if ((bccRecipients != null) && (bccRecipients.size() > 0)) {
                    for (Iterator iter = bccRecipients.iterator(); iter.hasNext();) {
                        String tempRecipient = (String) iter.next();
                        if ((tempRecipient == null)
                                || (tempRecipient.trim().isEmpty())) {
                            LogHelper.warn(
                                    lg,
                                    24000110,
                                    tempRecipient);
                            continue;
                        }
                        InternetAddress recipient = new InternetAddress(
                                tempRecipient);
                        message.addRecipient(Message.RecipientType.BCC,
                                recipient);
                    }
                }

                // cc address
                if ((ccRecipients != null) && (ccRecipients.size() > 0)) {
                    for (Iterator iter = ccRecipients.iterator(); iter.hasNext();) {
                        String tempRecipient = (String) iter.next();
                        if ((tempRecipient == null)
                                || (tempRecipient.trim().isEmpty())) {
                            LogHelper.warn(
                                    lg,
                                    24000110,
                                    tempRecipient);
                            continue;
                        }
                        InternetAddress recipient = new InternetAddress(
                                tempRecipient);
                        message.addRecipient(Message.RecipientType.CC,
                                recipient);
                    }
                }

                // subject
                message.setSubject(subject);

                // In case of messages with any attachment, addAttachment method
                // gets called and
                // the attachment paths are added. If attachments are not there,
                // then
                // content/message is set accordingly.
                if (filepathsListOrMap != null) {
                    try {
                        addAttachment(message, content, filepathsListOrMap);
                    } catch (IOException ex) {
                        LogHelper.error(
                                lg,
                                24000109,
                                ex.getMessage());
                        throw ex;
                    }
                } else {
                    if ("true".equalsIgnoreCase(getMailServerProperty("MAIL_FORMAT_HTML"))) {
                        message.setContent(content, "text/html; charset=utf-8");
                    } else {
                        message.setText(content);
                    }
                }

                message.setSentDate(new Date());
                message.saveChanges();

                Transport.send(message);

            } catch (Exception ex) {
                // Partial failures with some invalid addresses are only
                // logged; all other failures are rethrown
                if (ex instanceof SendFailedException) {
                    if (((SendFailedException) ex).getValidSentAddresses() != null
                            && ((SendFailedException) ex).getInvalidAddresses() != null) {
                        List invalidAddresses = new ArrayList();
                        for (Address address : ((SendFailedException) ex)
                                .getInvalidAddresses()) {
                            invalidAddresses.add(address);
                        }
                        LogHelper.error(
                                lg,
                                24000089,
                                invalidAddresses.toString());
                    } else {
                        if (((SendFailedException) ex)
                                .getValidSentAddresses() == null
                                && ((SendFailedException) ex)
                                        .getInvalidAddresses() != null) {
                            LogHelper.error(
                                    lg,
                                    24000090);
                            throw new UserException(
                                    ex,
                                    23000180,
                                    new Object[0]);
                        }
                        throw new UserException(
                                ex,
                                23000180,
                                new Object[0]);
                    }
                } else {
                    throw new UserException(
                            ex,
                            23000180,
                            new Object[0]);
                }
            }
        }
    }

    /**
     * Add attachments to the email message.
     * 
     * @param message
     *            a valid MimeMessage object
     * @param content
     *            String variable holding the message content
     * @param filepaths
     *            List or Map variable containing list of file paths or filename
     *            & contents
     * @throws IOException
     * @throws MessagingException
     * @throws UserException
     */
    private static void addAttachment(Message message, String content,
            Object filepaths) throws IOException, MessagingException,
            UserException {

        // creates multi-part
        Multipart multipart = new MimeMultipart();

        // adds text part
        MimeBodyPart messageBodyPart = new MimeBodyPart();
        if ("true".equalsIgnoreCase(getMailServerProperty("MAIL_FORMAT_HTML"))) {
            messageBodyPart.setContent(content, "text/html; charset=utf-8");
        } else {
            messageBodyPart.setText(content);
        }
        multipart.addBodyPart(messageBodyPart);

        if (filepaths instanceof List) {

            // adds attachments
            for (Iterator iter = ((List) filepaths).iterator(); iter.hasNext();) {
                String filename = (String) iter.next();
                File fileObject = new File(filename);

                if (!fileObject.exists() || fileObject.isDirectory()) {
                    throw new IOException(filename);
                }
                // creates attachment part
                MimeBodyPart attachmentPart = new MimeBodyPart();
                attachmentPart.attachFile(filename);
                multipart.addBodyPart(attachmentPart);
            }
        } else if (filepaths instanceof Map) {

            Map<String, byte[]> filesByteArray = (Map<String, byte[]>) filepaths;

            for (Iterator iter = filesByteArray.entrySet().iterator(); iter
                    .hasNext();) {

                Map.Entry entry = (Map.Entry) iter.next();
                String filename = (String) entry.getKey();
                byte[] fileContent = null;

                if (entry.getValue() instanceof byte[]) {
                    fileContent = (byte[]) entry.getValue();
                } else if (entry.getValue() instanceof List) {
                    fileContent = ((List) entry.getValue()).toString()
                            .getBytes();
                }

                ByteArrayDataSource byteArrayDataSource = new ByteArrayDataSource(
                        fileContent, "application/octet-stream");
                byteArrayDataSource.setName(filename);

                MimeBodyPart attachmentPart = new MimeBodyPart();
                attachmentPart.setDataHandler(new DataHandler(
                        byteArrayDataSource));
                attachmentPart.setFileName(filename);
                multipart.addBodyPart(attachmentPart);
            }
        }
        // sets the multi-part as message's content
        message.setContent(multipart);
    }

    /**
     * Helper method that is used the check whether the email message contains
     * an attachment with file path info.
     * 
     * @param inputStr
     *            email message.
     * @return true if the given email message contains an attachment with file
     *         path info.
     */
    private static boolean hasAttachment(String inputStr) {
        boolean result = false;

        String patternStr = "[$][$][aA][tT][tT][aA][cC][hH][mM][eE][nN][tT].*[$][$]";

        Pattern pattern = Pattern.compile(patternStr);

        Matcher matcher = pattern.matcher(inputStr);
        boolean matchFound = matcher.find();
        if (matchFound) {
            String match = matcher.group();
            System.out.println("has Attachment : " + matchFound);
            System.out.println("Attachment : " + match);
            result = true;
        }
        return result;
    }

    /**
     * Helper method that is used to identify the attachment in the given email
     * text and get its file path.
     * 
     * @param inputStr
     *            email message.
     * @return attachments file path.
     */
    private static String getAttachment(String inputStr) {
        String result = null;

        String patternStr = "[$][$][aA][tT][tT][aA][cC][hH][mM][eE][nN][tT].*[$][$]";

        Pattern pattern = Pattern.compile(patternStr);

        Matcher matcher = pattern.matcher(inputStr);
        boolean matchFound = matcher.find();
        if (matchFound) {
            String match = matcher.group();
            result = getAttachmentName(match);
            System.out.println("File NameResult : " + result);
        }
        return result;
    }

    /**
     * Helper method that is used to get the file path from the attachment
     * marker found in the email text.
     * 
     * @param inputStr
     *            attachment marker text.
     * @return attachments file path.
     */
    private static String getAttachmentName(String inputStr) {
        String result = null;
        String patternStr = "[$][$][aA][tT][tT][aA][cC][hH][mM][eE][nN][tT]";

        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(inputStr);
        System.out.println("In string for file name : " + inputStr);
        boolean matchFound = matcher.find();
        if (matchFound) {
            int start = matcher.end();
            result = inputStr.substring(start + 1, inputStr.length() - 2)
                    .trim();
            System.out.println("File Name : " + result);
        }
        return result;
    }
	
	public static ArrayList<ConsolidatedEmail> getConsolidatedEmailList( String query, String groupSeparationColumnName, String[] orderArray , Connection conn) throws UserException {
		PreparedStatement pstmt = null;
		ResultSet resultset = null;
		String EMAILID = "EMAILID";
		String MESSAGE_CONTENT = "CONTENT";
		String SUBJECT = "SUBJECT";
		String MESSAGE_ID = "MESSAGE_ID";
		// get container name from system properties
		String containerName = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CONTAINER_NAME");

		try {
			// get host address
			InetAddress inetAddress = InetAddress.getLocalHost();
			String hostIpAddr = inetAddress.getHostAddress();
			/* set lock information, used while cleaning up lock info after excecution  */
			lockInformation = hostIpAddr + "-" + containerName;
			// put lock information in emailid_mapping where lock info is null and mail_sent flag is =0
			pstmt = conn.prepareStatement(
					"update EMAILID_MAPPING set EMAILID_MAPPING.LOCK_INFO = ? where EMAILID_MAPPING.LOCK_INFO is null and MAIL_SENT=0");
			pstmt.setString(1, lockInformation);
			pstmt.execute();
			conn.commit();
			pstmt.close();

			// fetch query
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, lockInformation);
			resultset = pstmt.executeQuery();
			String subject = "";
			ArrayList<ConsolidatedEmail> consolidatedEmailList = new ArrayList<ConsolidatedEmail>();
			ConsolidatedEmail consolidatedEmail = null;
			while (resultset.next()) {
				String emailid = resultset.getString(EMAILID);
				String currGroupSeparatorParamValue = resultset.getString(groupSeparationColumnName);
				// add first email id 
				if(resultset.isFirst()){
					consolidatedEmail = new ConsolidatedEmail("",emailid);
					consolidatedEmail.setOrdereMap(orderArray);
					consolidatedEmailList.add(consolidatedEmail);
				}
				String message_content = resultset.getString(MESSAGE_CONTENT);
				String message_subject = resultset.getString(SUBJECT);
				Long message_ID = resultset.getLong(MESSAGE_ID);

				if (consolidatedEmail != null && emailid.equals(consolidatedEmail.getTo_EmailId())) {
					consolidatedEmail.addMessage(message_content, currGroupSeparatorParamValue, message_ID);
					if (consolidatedEmail.getmailSubject() == null || consolidatedEmail.getmailSubject().length() == 0) {
						consolidatedEmail.setmailSubject(message_subject);
					}
				} else {
					consolidatedEmail = new ConsolidatedEmail("", emailid);
					consolidatedEmail.setDelimiter(currGroupSeparatorParamValue);
					consolidatedEmail.setOrdereMap(orderArray);
					consolidatedEmail.addMessage(message_content, currGroupSeparatorParamValue, message_ID);
					consolidatedEmailList.add(consolidatedEmail);
					consolidatedEmail.setmailSubject(message_subject);
				}
			}
			pstmt.close();
			resultset.close();
			return consolidatedEmailList;
		} catch (Exception ex) {
			ex.printStackTrace();
			if (conn != null) {
				try {
					pstmt = conn.prepareStatement("UPDATE EMAILID_MAPPING set LOCK_INFO=null where LOCK_INFO like ?");
					pstmt.setString(1, lockInformation);
					pstmt.execute();
					pstmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return null;
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
				if (resultset != null)
					resultset.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void sendConsolidatedEmail(ArrayList<ConsolidatedEmail> consolidatedEmailList, Properties mailServerProperties,
			Connection conn) throws UserException {
		int EmailBatchSize = Integer
				.parseInt(PropertyReader.getPropertyForService("WorkflowEntity", "EMAIL_BATCH_SIZE"));
		// EMAIL_BATCH_DELAY_INTERVAL is in SECONDS
		int EmailBatchDelayInterval = Integer
				.parseInt(PropertyReader.getPropertyForService("WorkflowEntity", "EMAIL_BATCH_DELAY_INTERVAL"));

		// EMAIL_ARCHIVE_INTERVAL is in DAYS
		int cleanupInterval = Integer
				.parseInt(PropertyReader.getPropertyForService("WorkflowEntity", "EMAIL_ARCHIVE_INTERVAL"));
		String mailServerUsername = getMailServerProperty("USER_EMAIL_ADDRESS");

		boolean isRetryAttempsPSMTset = false;
		boolean isMailSentPSMTset = false;

		PreparedStatement psmtForRetryttempts = null;
		PreparedStatement psmtForSentEmail = null;

		int sentEmailsCounter = 0;

		try {
			psmtForRetryttempts = conn.prepareStatement(
					"update EMAILID_MAPPING set RETRY_ATTEMPTS=RETRY_ATTEMPTS+1,LOCK_INFO=null where emailid like ? and MESSAGE_ID like ?");
			psmtForSentEmail = conn.prepareStatement(
					"update EMAILID_MAPPING set MAIL_SENT=1,SENT_TIME=? where emailid like ? and MESSAGE_ID like ?");

			for (int consolidatedEmailIndex = 0; consolidatedEmailIndex < consolidatedEmailList.size(); consolidatedEmailIndex++) {
				if (sentEmailsCounter == EmailBatchSize) {
					// convert EmailBatchDelayInterval to milliseconds
					Thread.sleep(EmailBatchDelayInterval * 1000);
					sentEmailsCounter = 0;
				}
				ArrayList<String> toEmailList = new ArrayList<>();
				ConsolidatedEmail consolidatedEmail = consolidatedEmailList.get(consolidatedEmailIndex);
				String to_email = consolidatedEmail.getTo_EmailId();
				ArrayList messageIds = consolidatedEmail.getMessageIds();
				toEmailList.add(to_email);
				try {
					send(mailServerProperties, mailServerUsername, null, MailHelper.getDefaultReplyToAddress(), null,
							toEmailList, null, null, consolidatedEmail.getmailSubject(),
							consolidatedEmail.getMailText());
				} catch (Exception ex) {
					ex.printStackTrace();
					for (int i = 0; i < messageIds.size(); i++) {
						psmtForRetryttempts.setString(1, to_email);
						psmtForRetryttempts.setLong(2, (Long) messageIds.get(i));
						psmtForRetryttempts.addBatch();
					}
					isRetryAttempsPSMTset=true;
					continue;
				}
				Timestamp timestamp = new Timestamp(new Date().getTime());
				for (int i = 0; i < messageIds.size(); i++) {
					psmtForSentEmail.setTimestamp(1, timestamp);
					psmtForSentEmail.setString(2, to_email);
					psmtForSentEmail.setLong(3, (Long) messageIds.get(i));
					psmtForSentEmail.addBatch();
				}
				isMailSentPSMTset=true;
				sentEmailsCounter++;
			}
			if(isMailSentPSMTset){
			psmtForSentEmail.executeBatch();
			}
			if(isRetryAttempsPSMTset){
			psmtForRetryttempts.executeBatch();
			}
			PreparedStatement pstmt = conn.prepareStatement(
					"update EMAIL_DETAILS set MAIL_SENT=1 where MESSAGE_ID in (select distinct MESSAGE_ID from EMAILID_MAPPING where MAIL_SENT=1) and MESSAGE_ID not in (select distinct MESSAGE_ID from EMAILID_MAPPING where MAIL_SENT=0)");
			pstmt.execute();
			conn.commit();
			pstmt.close();
			consolidatedEmailCleanup(cleanupInterval, conn);
		} catch (Exception ex) {
			LogHelper.error(lg, 24000079);
			ex.printStackTrace();
		} finally {
			colsolidatedEmailLokInfoCLeanup(conn);
		}
	}
	
	public static void consolidatedEmailCleanup(int EmailArchiveInterval, Connection conn) {
		String EMAIL_DETAILS_cleanupQuery = "DELETE from EMAIL_DETAILS where MAIL_SENT=1 and MESSAGE_ID in (select MESSAGE_ID from EMAILID_MAPPING where SENT_TIME <?)";

		PreparedStatement pstmt;

		if (EmailArchiveInterval == -1)
			return;
		try {
			if (EmailArchiveInterval == 0) {
				pstmt = conn.prepareStatement("Delete from EMAIL_DETAILS where MAIL_SENT=1");
				pstmt.execute();
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new java.util.Date());
				// go back EmailArchiveInterval days
				calendar.add(Calendar.DATE, -EmailArchiveInterval);

				pstmt = conn.prepareStatement(EMAIL_DETAILS_cleanupQuery);
				pstmt.setTimestamp(1, new Timestamp(calendar.getTimeInMillis()));
				pstmt.execute();
			}
			pstmt.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
			// cleanup failures are only logged
			LogHelper.printDebugTrace(lg, ex);
		}
	}
	
	public static void colsolidatedEmailLokInfoCLeanup(Connection conn) {
		PreparedStatement pstmt;
		if (conn == null)
			return;
		try {
			pstmt = conn.prepareStatement("UPDATE EMAILID_MAPPING set LOCK_INFO=null where LOCK_INFO like ?");
			pstmt.setString(1, lockInformation);
			pstmt.execute();
			conn.commit();
			pstmt.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	
	public static void dumpMailDetails(List recipients, List bccRecipients, List ccRecipients, String subject,
			String text, String query, ArrayList params, Connection conn) throws SQLException {
		PreparedStatement pstmt_EMAIL_MAPPING;
		PreparedStatement pstmt_EMAIL_DETAILS;
		PreparedStatement pstmt_COMPONENT_MAPPING;
		ResultSet rs = null;
		
		PreparedStatement pstmt_INCREMENT_HIBERNATE_SEQUENCE;
		/*
		 * ALTER sequence is non transactional hence hibernate_sequence will be
		 * altered without changing insert values, to over come from this
		 * problem, if there is any exception the hibernate_sequence increment
		 * is restored
		 */
		boolean isSquenceIncrementReStored = true;
		try {
			// reserve a block of 200 message ids from hibernate_sequence and
			// restore its increment to 1 afterwards
			if (messageIdsUserCounter == 0 || messageIdsUserCounter == 199) {
				isSquenceIncrementReStored = false;
				pstmt_INCREMENT_HIBERNATE_SEQUENCE = conn
						.prepareStatement("ALTER SEQUENCE Hibernate_sequence INCREMENT BY 200");
				pstmt_INCREMENT_HIBERNATE_SEQUENCE.execute();

				PreparedStatement pstmt_SELECT_HIBERNATE_SEQUENCE_NEXT_VAL = conn
						.prepareStatement("SELECT HIBERNATE_SEQUENCE.nextval from dual");
				ResultSet rs_hb_Sequence = pstmt_SELECT_HIBERNATE_SEQUENCE_NEXT_VAL.executeQuery();
				while (rs_hb_Sequence.next()) {
					messageId = rs_hb_Sequence.getLong(1) - 199;
				}
				messageIdsUserCounter = 0;

				pstmt_INCREMENT_HIBERNATE_SEQUENCE = conn
						.prepareStatement("ALTER SEQUENCE Hibernate_sequence INCREMENT BY 1");
				pstmt_INCREMENT_HIBERNATE_SEQUENCE.execute();

				isSquenceIncrementReStored = true;
			}
			pstmt_EMAIL_MAPPING = conn.prepareStatement(
					"INSERT INTO EMAILID_MAPPING (MESSAGE_ID,EMAILID,EMAIL_ID_TYPE) VALUES (?,?,?)");
			pstmt_EMAIL_DETAILS = conn.prepareStatement(
					"INSERT INTO EMAIL_DETAILS (MESSAGE_ID,SUBJECT,CONTENT,CREATED_TIME) VALUES (?,?,?,?)");
			pstmt_COMPONENT_MAPPING = conn.prepareStatement(query);
			Date date = new Date();

			// insert into EMAIL_DETAILS table
			pstmt_EMAIL_DETAILS.setLong(1, messageId);
			pstmt_EMAIL_DETAILS.setString(2, subject.trim());
			pstmt_EMAIL_DETAILS.setString(3, text.trim());
			pstmt_EMAIL_DETAILS.setTimestamp(4, new Timestamp(date.getTime()));

			// insert into component mapping table using the given query
			pstmt_COMPONENT_MAPPING.setLong(1, messageId);
			int counterIndex = 2;
			for (int parameterIndex = 0; parameterIndex < params.size(); parameterIndex++) {
				pstmt_COMPONENT_MAPPING.setLong(counterIndex, (Long) params.get(parameterIndex));
				counterIndex += 1;
			}

			// insert into EMAILID_MAPPING table
			for (int recipientsIndex = 0; recipientsIndex < recipients.size(); recipientsIndex++) {
				pstmt_EMAIL_MAPPING.setLong(1, messageId);
				pstmt_EMAIL_MAPPING.setString(2, (String) recipients.get(recipientsIndex));
				pstmt_EMAIL_MAPPING.setString(3, "TO");
				pstmt_EMAIL_MAPPING.addBatch();
			}
			for (int bccRecipientsIndex = 0; bccRecipientsIndex < bccRecipients.size(); bccRecipientsIndex++) {
				pstmt_EMAIL_MAPPING.setLong(1, messageId);
				pstmt_EMAIL_MAPPING.setString(2, (String) bccRecipients.get(bccRecipientsIndex));
				pstmt_EMAIL_MAPPING.setString(3, "BCC");
				pstmt_EMAIL_MAPPING.addBatch();
			}
			for (int ccRecipientsIndex = 0; ccRecipientsIndex < ccRecipients.size(); ccRecipientsIndex++) {
				pstmt_EMAIL_MAPPING.setLong(1, messageId);
				pstmt_EMAIL_MAPPING.setString(2, (String) ccRecipients.get(ccRecipientsIndex));
				pstmt_EMAIL_MAPPING.setString(3, "CC");
				pstmt_EMAIL_MAPPING.addBatch();
			}

			pstmt_EMAIL_DETAILS.execute();
			pstmt_EMAIL_MAPPING.executeBatch();
			pstmt_COMPONENT_MAPPING.execute();
			messageId += 1;
			messageIdsUserCounter++;

			conn.commit();
			pstmt_EMAIL_DETAILS.close();
			pstmt_EMAIL_MAPPING.close();
			pstmt_COMPONENT_MAPPING.close();

		} catch (SQLException ex) {
			ex.printStackTrace();
			LogHelper.printDebugTrace(lg, ex);
			throw ex;
		} finally {
			try {
				if (!isSquenceIncrementReStored && !conn.isClosed()) {
					pstmt_INCREMENT_HIBERNATE_SEQUENCE = conn
							.prepareStatement("ALTER SEQUENCE Hibernate_sequence INCREMENT BY 1");
					pstmt_INCREMENT_HIBERNATE_SEQUENCE.execute();
					pstmt_INCREMENT_HIBERNATE_SEQUENCE.close();
				}
				conn.close();
			} catch (SQLException ex) {
				ex.printStackTrace();
				LogHelper.printDebugTrace(lg, ex);
			}
		}
	}
	
	public static ArrayList<ConsolidatedEmail> prepareFinalEmailList(JSONObject groupSeparator, String emailSeparator,
			int maxcharacterAllowed, ArrayList<ConsolidatedEmail> consolidatedEmailList) {
		ArrayList<ConsolidatedEmail> finalConsolidatedEmailList;
		String defaultSeparator = "====================";

		if (emailSeparator == null || "".equals(emailSeparator)) {
			emailSeparator = defaultSeparator;
		}
		finalConsolidatedEmailList = new ArrayList<ConsolidatedEmail>();
		// email for each email group
		for (int i = 0; i < consolidatedEmailList.size(); i++) {
			String messageContent = "";
			ConsolidatedEmail consolidatedEmail = consolidatedEmailList.get(i);
			if (!consolidatedEmail.IsContentPrepared()) {

				HashMap OrderMap = consolidatedEmail.getOrderMap();
				String[] orderArray = consolidatedEmail.getGroupOrder();
				// group wise
				int partIndex = 0;
				ArrayList messageIdList = new ArrayList();
				boolean groupSeparatorAdded = false;
				String tempMessage = "";
				int firstOccrIndex = -1;

				for (int orderArrayIndex = 0; orderArrayIndex < orderArray.length; orderArrayIndex++) {
					groupSeparatorAdded = false;
					String orderElement = orderArray[orderArrayIndex].trim();
					LinkedHashMap<String, String> messageElements = (LinkedHashMap<String, String>) OrderMap
							.get(orderElement);
					String separator = (defaultSeparator + orderElement + defaultSeparator) + "\n";
					// use the configured separator for the group, if any
					try {
						if (groupSeparator.get(orderElement) != null
								&& ((String) groupSeparator.get(orderElement)).length() > 0)
							separator = (String) (groupSeparator.get(orderElement)) + "\n";
					} catch (Exception ex) {
						ex.printStackTrace();
						LogHelper.printDebugTrace(lg, ex);
					}

					// message wise
					for (Map.Entry<String, String> entry : messageElements.entrySet()) {
						String message = entry.getValue();
						entry.setValue(null);
						Long messageId = Long.parseLong(entry.getKey());
						tempMessage = "";
						if (!groupSeparatorAdded) {
							tempMessage = separator + message;
							groupSeparatorAdded = true;
						} else {
							tempMessage = emailSeparator + "\n" + message;
						}

						// keep each email within maxcharacterAllowed KB
						if (messageContent.isEmpty()
								|| ((messageContent + tempMessage).getBytes().length <= maxcharacterAllowed * 1024)) {
							messageContent += tempMessage;
							messageIdList.add(messageId);
						} else {
							if (firstOccrIndex == -1)
								firstOccrIndex = finalConsolidatedEmailList.size();
							ConsolidatedEmail tempConsolidatedEmail = new ConsolidatedEmail(
									consolidatedEmail.getmailSubject(), messageContent,
									consolidatedEmail.getTo_EmailId());
							tempConsolidatedEmail.setIsContentPrepared(true);
							tempConsolidatedEmail.setMessageIds(messageIdList);
							partIndex = partIndex + 1;
							tempConsolidatedEmail.setPartIndex(partIndex);
							finalConsolidatedEmailList.add(tempConsolidatedEmail);
							messageIdList = new ArrayList();
							messageContent = separator + message;
							messageIdList.add(messageId);
							finalConsolidatedEmailList.get(firstOccrIndex).setTotalPages(partIndex);
							continue;
						}
					}
				}
				// add the remaining content as the last part
				if (!messageContent.isEmpty()) {
					ConsolidatedEmail tempConsolidatedEmail = new ConsolidatedEmail(
							consolidatedEmail.getmailSubject(), messageContent, consolidatedEmail.getTo_EmailId());
					tempConsolidatedEmail.setIsContentPrepared(true);
					tempConsolidatedEmail.setMessageIds(messageIdList);
					tempConsolidatedEmail.setPartIndex(partIndex + 1);
					finalConsolidatedEmailList.add(tempConsolidatedEmail);
					if (firstOccrIndex >= 0)
						finalConsolidatedEmailList.get(firstOccrIndex).setTotalPages((partIndex + 1));
				}
			} else {
				finalConsolidatedEmailList.add(consolidatedEmail);
			}
		}
		return finalConsolidatedEmailList;

	}

}
