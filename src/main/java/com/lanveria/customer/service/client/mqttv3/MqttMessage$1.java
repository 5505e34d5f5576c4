/*
 * Empty package-private class with no fields, constructors or methods.
 */
package com.lanveria.customer.service.client.mqttv3;

 class MqttMessage$1 {
}
