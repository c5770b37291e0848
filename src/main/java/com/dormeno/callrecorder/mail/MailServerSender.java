/*
 * Declares a class that has no fields or methods.
 */
package com.dormeno.callrecorder.mail;

public class MailServerSender {
}
