/*
 * Holds a status code and a list of order evaluations. Each evaluation carries text, a star value,
 * image links and an OrderEntity for the order. The OrderEntity holds the owner's name, phone and
 * plate, a start time, and lists of item and service entries. It can join those entry names into
 * one space-separated string. Every nested type is an inner class, so each instance belongs to an
 * enclosing instance.
 */
package com.draveto.auto.model;

import java.util.List;

public class OrderEvaluationsInfo {

	private int status_code;
	private List<OrderEvaluation> evaluation_list;

	public List<OrderEvaluation> getEvaluation_list() {
		return evaluation_list;
	}

	public int getStatus_code() {
		return status_code;
	}

	public void setEvaluation_list(List<OrderEvaluation> evaluation_list) {
		this.evaluation_list = evaluation_list;
	}

	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}

	public class OrderEvaluation {
		private String content;
		private OrderEntity order;
		private int star;
		private List<String> img_list;

		public String getContent() {
			return content;
		}

		public List<String> getImg_list() {
			return img_list;
		}

		public OrderEntity getOrder() {
			return order;
		}

		public int getStar() {
			return star;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setImg_list(List<String> img_list) {
			this.img_list = img_list;
		}

		public void setOrder(OrderEntity order) {
			this.order = order;
		}

		public void setStar(int star) {
			this.star = star;
		}

		public class OrderEntity {
			private CarEntity car;
			private List<Entity_order_listEntity> entity_order_list;

			private long guid;
			private List<Service_order_listEntity> service_order_list;
			private long start_ts;

			/**
			 * Adds each name followed by a space, then trim removes the last space: "oil" and
			 * "filter" give "oil filter". An empty list gives "", and a null name shows up as
			 * "null". entity_order_list must be set first, because the loop walks it directly.
			 */
			public String entityOrderToString(){
				String str = "";
				for (Entity_order_listEntity orderListEntity : this.entity_order_list) {
					str += orderListEntity.nameOf(orderListEntity) + " ";
				}
				return str.trim();
			}

			public CarEntity getCar() {
				return car;
			}

			public List<Entity_order_listEntity> getEntity_order_list() {
				return entity_order_list;
			}

			public long getGuid() {
				return guid;
			}

			/**
			 * The return type is List<?>, so callers see the elements as Object and not as
			 * Service_order_listEntity.
			 */
			public List<?> getService_order_list() {
				return service_order_list;
			}

			public long getStart_ts() {
				return start_ts;
			}

			/**
			 * Joins names the same way as entityOrderToString, but over service_order_list: "wash"
			 * and "wax" give "wash wax". service_order_list must be set before this is called.
			 */
			public String serviceOrderToString(){
				String str = "";
				for (Service_order_listEntity orderListEntity : this.service_order_list) {
					str += orderListEntity.nameOf(orderListEntity) + " ";
				}
				return str.trim();
			}

			public void setCar(CarEntity car) {
				this.car = car;
			}

			public void setEntity_order_list(List<Entity_order_listEntity> entity_order_list) {
				this.entity_order_list = entity_order_list;
			}

			public void setGuid(long guid) {
				this.guid = guid;
			}

			public void setService_order_list(List<Service_order_listEntity> service_order_list) {
				this.service_order_list = service_order_list;
			}

			public void setStart_ts(long start_ts) {
				this.start_ts = start_ts;
			}

			public class CarEntity {
				private String owner_name;
				private String phone_num;
				private String plate_num;

				public String getOwner_name() {
					return owner_name;
				}

				public String getPhone_num() {
					return phone_num;
				}

				public String getPlate_num() {
					return plate_num;
				}

				public void setOwner_name(String owner_name) {
					this.owner_name = owner_name;
				}

				public void setPhone_num(String phone_num) {
					this.phone_num = phone_num;
				}

				public void setPlate_num(String plate_num) {
					this.plate_num = plate_num;
				}
			}

			public class Entity_order_listEntity {

				private String name;

				/**
				 * Reads the private name field directly. The joiners in OrderEntity call it
				 * through an instance, which still resolves to this static method.
				 */
				static String nameOf(Entity_order_listEntity obj){
					return obj.name;
				}

				public String getName() {
					return name;
				}

				public void setName(String name) {
					this.name = name;
				}
			}

			public class Service_order_listEntity {

				private String name;

				static String nameOf(Service_order_listEntity obj){
					return obj.name;
				}

				public String getName() {
					return name;
				}

				public void setName(String name) {
					this.name = name;
				}
			}
		}
	}
}
