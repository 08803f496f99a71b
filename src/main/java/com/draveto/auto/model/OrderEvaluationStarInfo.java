/*
 * Holds an evaluation summary for orders: an average score, evaluation and order counts, a
 * ring_ratio value, a status code and a StarEntity. The StarEntity keeps one count for each star
 * level from one to five. All fields are private with plain getters and setters, and nothing is
 * computed here.
 */
package com.draveto.auto.model;

/**
 * 订单评论摘要
 */

public class OrderEvaluationStarInfo {

	private double average_num;
	private int evaluation_count;
	private int order_count;
	private int order_evaluation_count;
	private double ring_ratio;
	/**
	 * Stays null until setStar is called, so code calling getStar must check for null before
	 * reading the counts.
	 */
	private StarEntity star;
	private int status_code;

	public double getAverage_num() {
		return average_num;
	}

	public int getEvaluation_count() {
		return evaluation_count;
	}

	public int getOrder_count() {
		return order_count;
	}

	public int getOrder_evaluation_count() {
		return order_evaluation_count;
	}

	public double getRing_ratio() {
		return ring_ratio;
	}

	public StarEntity getStar() {
		return star;
	}

	public int getStatus_code() {
		return status_code;
	}

	public void setAverage_num(double average_num) {
		this.average_num = average_num;
	}

	public void setEvaluation_count(int evaluation_count) {
		this.evaluation_count = evaluation_count;
	}

	public void setOrder_count(int order_count) {
		this.order_count = order_count;
	}

	public void setOrder_evaluation_count(int order_evaluation_count) {
		this.order_evaluation_count = order_evaluation_count;
	}

	public void setRing_ratio(double ring_ratio) {
		this.ring_ratio = ring_ratio;
	}

	public void setStar(StarEntity star) {
		this.star = star;
	}

	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}

	/**
	 * As an inner (non-static) class, a StarEntity can only be created through an enclosing
	 * instance, for example info.new StarEntity().
	 */
	public class StarEntity {
		private int five_num;
		private int four_num;
		private int one_num;
		private int three_num;
		private int two_num;

		public int getFive_num() {
			return five_num;
		}

		public int getFour_num() {
			return four_num;
		}

		public int getOne_num() {
			return one_num;
		}

		public int getThree_num() {
			return three_num;
		}

		public int getTwo_num() {
			return two_num;
		}

		public void setFive_num(int five_num) {
			this.five_num = five_num;
		}

		public void setFour_num(int four_num) {
			this.four_num = four_num;
		}

		public void setOne_num(int one_num) {
			this.one_num = one_num;
		}

		public void setThree_num(int three_num) {
			this.three_num = three_num;
		}

		public void setTwo_num(int two_num) {
			this.two_num = two_num;
		}
	}
}
