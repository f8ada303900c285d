/*
 * Empty class with no fields or methods, usable only as a type.
 */
package com.example.investapp.entity;

public class IMessage {

}
