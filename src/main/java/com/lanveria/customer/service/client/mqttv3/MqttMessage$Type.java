/*
 * Maps message kinds to integer codes. Each constant overrides getValue, and getType turns a code
 * back into a constant. The mapping is not one-to-one: VIDEO, LOCATION, FILE and CMD all return 0,
 * and getType has no case for 0, so getType never returns those four.
 */
package com.lanveria.customer.service.client.mqttv3;

public enum MqttMessage$Type {
	TXT {
		@Override
		public int getValue() {
			return 1;
		}
	},
	IMAGE {
		@Override
		public int getValue() {
			return 2;
		}
	},
	VOICE {
		@Override
		public int getValue() {
			return 3;
		}
	},
	ROBOT {
		@Override
		public int getValue() {
			return 4;
		}
	},
	SHIFT {
		@Override
		public int getValue() {
			return 5;
		}
	},
	VIDEO {
		@Override
		public int getValue() {
			return 0;
		}
	},
	LOCATION {
		@Override
		public int getValue() {
			return 0;
		}
	},
	FILE {
		@Override
		public int getValue() {
			return 0;
		}
	},
	CMD {
		@Override
		public int getValue() {
			return 0;
		}
	},
	HINT {
		@Override
		public int getValue() {
			return 9;
		}
	};
	public abstract int getValue();
	/**
	 * Any code other than 1 to 5 or 9, including 0, falls back to TXT. A round trip through
	 * getType(getValue()) therefore keeps only TXT, IMAGE, VOICE, ROBOT, SHIFT and HINT.
	 */
	public static MqttMessage$Type getType(int value) {
		MqttMessage$Type type = null;

		switch (value) {
		case 1:
			type = MqttMessage$Type.TXT;
			break;
		case 2:
			type = MqttMessage$Type.IMAGE;
			break;
		case 3:
			type = MqttMessage$Type.VOICE;
			break;
		case 4:
			type = MqttMessage$Type.ROBOT;
			break;
		case 5:
			type = MqttMessage$Type.SHIFT;
			break;
		case 9:
			type = MqttMessage$Type.HINT;
			break;
		default:
			type = MqttMessage$Type.TXT;
			break;
		}
		return type;
	}
}
